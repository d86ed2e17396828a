package com.ixdavel.mobile.data.model

/**
 * An order paid to the merchant account, with the fees charged on it.
 */
data class MerchantOrderTransaction(
    var order_id: String? = null,
    var order_status: String? = null,
    var order_type: String? = null,
    var order_date: String? = null,
    var grand_total: Float = 0f,
    var calculated_fees: CalculatedFees? = null,
    var checked: Boolean = false
) {
    data class CalculatedFees(var total_fee: Float? = null)
}
