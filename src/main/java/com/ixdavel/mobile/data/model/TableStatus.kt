package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A table status. Equal when the status names match, so a status is found by name with indexOf.
 */
@Entity
class TableStatus(
    @PrimaryKey
    var id: String = "",
    var status: String? = null
) {
    override fun equals(other: Any?): Boolean = other is TableStatus && status == other.status

    override fun hashCode(): Int = status?.hashCode() ?: 0
}
