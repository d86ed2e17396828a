/*
 * Handles the result of a MOTO card charge made through a Stripe PaymentIntent. When the intent
 * succeeded and the payment did not come from an external payment, it stores an OrderPayment row,
 * then marks the order paid and saves it. On the UI thread it then shows a dialog whose text
 * follows the intent status, and confirming hands off to MotoPrintCallback. Any failure along the
 * way shows an error dialog and notifies the dismiss listener.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.openConfirmationDialogCOMMON
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.toNonNullString
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent

internal fun OrderPaymentManage.handleMotoResponse(
    paymentIntent: PaymentIntent,
    amount: String
) {
    val txnId = paymentIntent.id
    try {
        // Only a succeeded, non-external payment is written to the database. Any other status
        // skips straight to the result dialog.
        if (!isFromExternalPayment() && paymentIntent.status == StripeIntent.Status.Succeeded) {
            val orderPayment = OrderPayment()
            orderPayment.payment_method_id = selectedPaymentMethod.id
            orderPayment.updater_id = myPreferences.loggedInUser?.id
            // A null total is stored as 0.
            orderPayment.amount = totalAmount ?: 0.0f
            orderPayment.txn_id = txnId
            orderPayment.mode = "Moto Payment"
            orderPayment.payment_method_name = "Credit Card Moto"
            orderPayment.order_id = order_id
            // A split id that becomes an empty string through toNonNullString is saved as null
            // rather than as an empty value.
            orderPayment.order_split_id =
                if (order_split_id.toNonNullString() != "") order_split_id else null
            orderPayment._order_split_id = _order_split_id!!
            orderPayment._order_id = _order_id!!
            orderPayment.unique_id = unique_id
            appDatabase.orderPaymentDao().insert(
                orderPayment
            )
            // The order is marked as having nothing due.
            order.due_amount = 0f

            order.updated_at = CommonFunctions.convertMsToDesiredFormat(
                System.currentTimeMillis(),
                PHP_DATE_TIME_FORMAT_ZULU
            )
            // The total paid is recomputed from all stored payments for this order. This has to
            // follow the insert above, or the new payment would be left out of the sum.
            order.total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(
                _order_id!!
            )
            appDatabase.orderDao().update(order)
        }
        // The dialog is shown for every status, not only for a stored success.
        activity?.runOnUiThread {
            val message: String
            val status: String
            // The status picks the dialog text and the status passed on for printing. For example,
            // RequiresPaymentMethod gives "Payment Failed" and "Failed". Canceled, or any status
            // not listed, gives "Payment Declined" and "Declined".
            when (paymentIntent.status) {
                StripeIntent.Status.Succeeded -> {
                    message = "Payment Approved"
                    status = "Approved"
                }

                StripeIntent.Status.RequiresPaymentMethod -> {
                    message = "Payment Failed"
                    status = "Failed"
                }

                StripeIntent.Status.Canceled -> {
                    message = "Payment Declined"
                    status = "Declined"
                }

                else -> {
                    message = "Payment Declined"
                    status = "Declined"
                }
            }
            context!!.openConfirmationWithCallbackDialog(
                "",
                message,
                "",
                "Okay",
                onConfirmClick = MotoPrintCallback(
                    paymentIntent,
                    this,
                    status,
                    amount
                ),
                onCancelClick = MotoResponseNoOp
            )
        }
    } catch (e: Exception) {
        // Any exception, including one from the !! calls above, ends here and is reported to the
        // user.
        e.printStackTrace()
        activity.runOnUiThread {
            context.openConfirmationDialogCOMMON("", "Payment could not be saved", "", "Okay")
            // The listener is given position 100 here, while the plain dismiss passes 0.
            onDismissClickListener?.onItemClick(100, null)
        }
    }
}
