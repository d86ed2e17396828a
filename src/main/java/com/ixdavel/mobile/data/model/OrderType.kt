package com.ixdavel.mobile.data.model

/**
 * The order type chosen for a new order.
 */
data class OrderType(
    var id: String? = null,
    var type: String? = null,
    var name: String? = null
)
