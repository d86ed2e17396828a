package com.ixdavel.mobile.data.model

/**
 * Every property has a default, so a no-argument constructor also exists.
 */
data class PrepLocation(
    var id : String = "",
    var printer_id : String? = null,
    var name : String? = null,
    var cash_draw : Boolean = false,
    var disabled : String? = null,
    var created_at : String? = null,
    var printer_name : String? = null,
    var printer_ip : String? = null
)
