/*
 * Room table of named print blocks keyed by id, each carrying an integer sequence.
 */
package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PrintBlock(
    @PrimaryKey
    var id : String = "",
    var name : String? = null,
    var sequence : Int = 0
)
