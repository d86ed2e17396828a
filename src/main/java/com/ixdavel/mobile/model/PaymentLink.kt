package com.ixdavel.mobile.model

/**
 * A payment link sent by SMS and its state.
 */
data class PaymentLink(
    var id: String? = null,
    var payment_link: String? = null,
    var phone: String? = null,
    var status: String? = null,
    var created: String? = null,
    var amount: Float = 0f
)
