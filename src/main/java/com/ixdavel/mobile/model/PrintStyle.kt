package com.ixdavel.mobile.model

/**
 * How one section of a print layout is printed.
 */
data class PrintStyle(
    var key: String? = null,
    var style: String? = null,
    var size: String? = null,
    var alignment: String? = null,
    var visibility: Boolean = true,
    var price: Boolean? = null,
    var separator: Boolean? = null,
    var all_separator: Boolean? = null,
    var block_name: Boolean? = null
)
