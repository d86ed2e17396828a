package com.ixdavel.mobile.data.model

/**
 * The reply to a payment intent request; the card reader collects with client_secret.
 */
data class PaymentIntentResponse(
    var paymentIntentModel: PaymentIntentModel? = null
)

data class PaymentIntentModel(
    var client_secret: String? = null
)
