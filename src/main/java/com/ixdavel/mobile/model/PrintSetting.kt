package com.ixdavel.mobile.model

/**
 * A print layout ("Prep Ticket", "Custom Prep Ticket", ...) with its sections.
 */
data class PrintSetting(
    var name: String? = null,
    var print_structure: PrintStructure = PrintStructure(),
    var list_print_structure: List<PrintStyle> = ArrayList()
)
