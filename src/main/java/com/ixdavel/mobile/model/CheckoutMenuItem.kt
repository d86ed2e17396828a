package com.ixdavel.mobile.model

/**
 * An action of the cart checkout menu.
 */
data class CheckoutMenuItem(
    var title: String? = null,
    var key: String? = null,
    var icon: Int = 0
)
