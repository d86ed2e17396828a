package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A floor; its tables arrive nested in the pull and are stored in their own table.
 */
@Entity
data class Floor(
    @PrimaryKey
    var id: String = "",
    @Ignore
    var tables: List<Table> = ArrayList()
)
