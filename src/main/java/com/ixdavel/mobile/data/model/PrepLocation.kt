/*
 * Room table of prep locations, each linked to an optional printer by id, name and IP.
 */
package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Here disabled is a nullable string, not a Boolean.
 */
@Entity
data class PrepLocation(
    @PrimaryKey
    var id : String = "",
    var printer_id : String? = null,
    var name : String? = null,
    var cash_draw : Boolean = false,
    var disabled : String? = null,
    var created_at : String? = null,
    var printer_name : String? = null,
    var printer_ip : String? = null
)
