package com.ixdavel.mobile.model

/**
 * The logged-in restaurant's details printed on receipts.
 */
data class RestaurantUser(
    var restaurant_name: String? = null,
    var contact_address: String? = null,
    var service_charge_status: String? = null
)
