package com.ixdavel.mobile.model

/**
 * One line of the cart charges (name and formatted amount).
 */
data class OrderCharges(
    var chargeName: String? = null,
    var amount: String? = null
)
