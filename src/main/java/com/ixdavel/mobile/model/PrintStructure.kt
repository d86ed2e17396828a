package com.ixdavel.mobile.model

/**
 * The styles of the named parts of a print layout.
 */
data class PrintStructure(
    var items: PrintStyle? = null,
    var items_subaddon: PrintStyle? = null,
    var order_time: PrintStyle? = null,
    var no_of_diners: PrintStyle? = null
)
