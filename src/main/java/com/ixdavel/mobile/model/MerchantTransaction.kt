package com.ixdavel.mobile.model

/**
 * A card transaction of the merchant account; amount is in minor units.
 */
data class MerchantTransaction(
    var amount: Float = 0f,
    var service: String? = null,
    var transaction_date_time: String? = null,
    var created: String? = null,
    var reporting_category: String? = null,
    var card_brand: String? = null,
    var refunded: Boolean = false,
    var checked: Boolean = false
)
