/*
 * Records and shows the result of a payment taken on a Stripe card reader. A progress dialog
 * covers the database work. When the payment succeeded and is not external, an OrderPayment row is
 * inserted and the order is marked paid. Then, on the UI thread, the progress dialog is dismissed
 * and a result dialog is shown. Confirming that dialog prints a receipt from the intent with the
 * card name and number.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.toNonNullString
import com.stripe.android.model.PaymentIntent

internal fun OrderPaymentManage.showStripeCardReaderResult(
    paymentIntent: PaymentIntent,
    cardName: String,
    number: String,
    isSuccess: Boolean
) {
    val txnId = paymentIntent.id
    // Shown on the calling thread before the database work, and dismissed later on the UI thread.
    progressBarDialog!!.show()
    if (!isFromExternalPayment() && isSuccess) {
        val orderPayment = OrderPayment()
        // The payment method id is fixed here rather than taken from selectedPaymentMethod.
        orderPayment.payment_method_id = "9"
        orderPayment.updater_id = myPreferences.loggedInUser?.id
        // A null total throws here, and nothing in this function catches it.
        orderPayment.amount = totalAmount!!
        orderPayment.txn_id = txnId
        orderPayment.mode = "Card Reader"
        orderPayment.payment_method_name = "Credit Card TT"
        orderPayment.order_id = this@showStripeCardReaderResult.order_id
        // An id that becomes an empty string is stored as null.
        orderPayment.order_split_id =
            if (this@showStripeCardReaderResult.order_split_id.toNonNullString() != "") this@showStripeCardReaderResult.order_split_id else null
        orderPayment._order_split_id = _order_split_id!!
        orderPayment._order_id = _order_id!!
        orderPayment.unique_id = unique_id
        appDatabase.orderPaymentDao().insert(orderPayment)
        order.due_amount = 0f

        order.updated_at = CommonFunctions.convertMsToDesiredFormat(
            System.currentTimeMillis(),
            PHP_DATE_TIME_FORMAT_ZULU
        )
        // This sum is read after the insert, so it includes the payment just saved.
        order.total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(
            _order_id!!
        )
        appDatabase.orderDao().update(order)
    }

    activity!!.runOnUiThread {
        progressBarDialog!!.dismiss()
        // The title and the printed status ("Approved" or "Declined") follow isSuccess. The entry
        // mode is always "PIN".
        context!!.openConfirmationWithCallbackDialog(
            if (isSuccess) "Payment Approved" else "Payment Declined",
            "",
            "",
            "Okay",
            onConfirmClick = {
                printUsingPaymentIntent(
                    paymentIntent,
                    cardName,
                    number,
                    "PIN",
                    if (isSuccess) "Approved" else "Declined"
                )
            },
            onCancelClick = {})
    }
}
