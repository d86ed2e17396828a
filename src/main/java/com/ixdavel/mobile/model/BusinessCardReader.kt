package com.ixdavel.mobile.model

/**
 * A card reader registered for the business.
 */
data class BusinessCardReader(
    var id: String? = null,
    var name: String? = null,
    var serial_number: String? = null,
    var s_location_id: String? = null,
    var s_terminal_id: String? = null
)
