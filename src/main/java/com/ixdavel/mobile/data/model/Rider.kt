package com.ixdavel.mobile.data.model

/**
 * A delivery rider as listed beside the customer's tables.
 */
data class Rider(
    var id: String? = null,
    var isSelected: Boolean = false
)
