/*
 * Callable taking one ignored string that prints a Moto receipt from a Stripe PaymentIntent. Each
 * call reads the card's last four digits and brand name and passes them, with "MOTO", the status
 * and the amount, to manage.printUsingPaymentIntent.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.utils.toNonNullString
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethod

class MotoPrintCallback(
    private val paymentIntent: PaymentIntent,
    private val manage: OrderPaymentManage,
    private val status: String,
    private val amount: String
) : (String) -> Unit {

    override fun invoke(it: String) {

        var Card_type = ""

        var last4: String = ""
        // If the payment method or card is absent, both card fields stay empty strings.
        if (paymentIntent.paymentMethod != null) {
            if (paymentIntent.paymentMethod!!.card != null) {
                val card_data: PaymentMethod.Card = paymentIntent.paymentMethod!!.card!!
                last4 = card_data.last4.toNonNullString()
            }
        }
        if (paymentIntent.paymentMethod != null) {
            if (paymentIntent.paymentMethod!!.card != null) {
                val card_data: PaymentMethod.Card = paymentIntent.paymentMethod!!.card!!
                Card_type = card_data.brand.displayName
            }
        }


        manage.printUsingPaymentIntent(paymentIntent,Card_type,last4,"MOTO",status,amount)

    }
}
