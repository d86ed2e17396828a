package com.ixdavel.mobile.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A site setting of the business. Equal when the keys match, so a setting is found by key with
 * indexOf.
 */
@Entity
class SiteSetting(
    @PrimaryKey
    var key: String = "",
    var value: String? = null
) {
    override fun equals(other: Any?): Boolean = other is SiteSetting && key == other.key

    override fun hashCode(): Int = key.hashCode()
}
