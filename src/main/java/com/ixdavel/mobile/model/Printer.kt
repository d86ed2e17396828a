package com.ixdavel.mobile.model

/**
 * A receipt or kitchen printer of the business.
 */
data class Printer(
    var id: String? = null,
    var ip: String? = null,
    var printer_model_name: String? = null,
    var is_default: Boolean = false
)
