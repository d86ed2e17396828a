package com.ixdavel.mobile.data.model

/**
 * The texts of a card payment receipt and the payment's outcome.
 */
data class CardReaderPrintModel(
    var mainContent: String? = null,
    var please: String? = null,
    var dateFinal: String? = null,
    var entryMode: String? = null,
    var totalAmount: String? = null,
    var paymentSuccess: Boolean = false
)
