/*
 * Plain data holder for an online order's receipt fields, its cart lines and its named surcharges.
 * Equality and copy come from the data classes and compare every field, the lists included.
 */
package com.ixdavel.mobile.data.model

/**
 * An online order as printed on the receipt printer, with its cart lines and surcharges.
 */
data class OrderDetail(
    var order_number: String? = null,
    var order_type: String? = null,
    var status: String? = null,
    var assoonas: String? = null,
    var delivery_date: String? = null,
    var delivery_time: String? = null,
    var preparation: String? = null,
    var customer_name: String? = null,
    var customer_phone: String? = null,
    var address: String = "",
    var payment_method: String? = null,
    var payment_status: String? = null,
    var failed_reason: String? = null,
    var order_description: String? = null,
    var order_sub_total: Float = 0f,
    var delivery_charge: Float = 0f,
    var service_charge: Float = 0f,
    var offer_amount: Float = 0f,
    var driver_tip: Float = 0f,
    var reward_offer: Float = 0f,
    var order_grand_total: Float = 0f,
    var cart_view: List<CartView> = ArrayList(),
    var surcharges: List<Surcharge> = ArrayList()
) {
    /**
     * One cart line; its texts default to empty strings, so they can be used without null checks.
     */
    data class CartView(
        var menu_name: String = "",
        var short_name: String = "",
        var subaddons_name: String = "",
        var quantity: Int = 0,
        var total_price: Float = 0f
    )

    /**
     * A named surcharge amount; the name may be null.
     */
    data class Surcharge(
        var surcharge_name: String? = null,
        var surcharge_amount: Float = 0f
    )
}
