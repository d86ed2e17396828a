/*
 * Turns a Stripe charge result for a Moto card payment into a saved OrderPayment and user
 * feedback. The payment is filled from the charge id and the manager's order, split and user
 * fields. It is stored, and the order's paid total and update time are refreshed, only when the
 * charge status is succeeded. A dialog then shows on the UI thread with a message chosen from the
 * status, and the dismiss listener fires with 100. Exceptions from the database steps are caught
 * and shown as a save failure.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.openConfirmationDialogCOMMON
import com.ixdavel.mobile.utils.toNonNullString
import com.stripe.model.Charge

fun manageMotoResponse(charge: Charge,manage: OrderPaymentManage) {
    val transactionId = charge.id
    val orderPayment = OrderPayment()
    orderPayment.payment_method_id = "10"
    orderPayment.updater_id = manage.myPreferences.loggedInUser?.id
    orderPayment.amount = manage.totalAmount!!
    orderPayment.txn_id = transactionId
    orderPayment.mode = "Moto Payment"
    orderPayment.payment_method_name = "Credit Card Moto"
    orderPayment.order_id = manage.order_id
    // A null or empty split id string is stored as null rather than as an empty value.
    orderPayment.order_split_id =
        if (manage.order_split_id.toNonNullString() != "") manage.order_split_id else null
    // These forced non-null reads run before the try block, so a null here is not caught below.
    orderPayment._order_split_id = manage._order_split_id!!
    orderPayment.unique_id = manage.unique_id
    orderPayment._order_id = manage._order_id!!
    try {
        // Status is compared ignoring case, so Stripe's lowercase "succeeded" matches.
        if (charge.status.equals("Succeeded", ignoreCase = true)) {
            manage.appDatabase.orderPaymentDao().insert(orderPayment)
            manage.order.updated_at =
                CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)
            manage.order.total_paid =
                manage.appDatabase.orderPaymentDao().getTotalPaidAmount(manage._order_id!!)
            manage.appDatabase.orderDao().update(manage.order)
        }
        manage.activity?.runOnUiThread {
            // Any status not matched below keeps this default message.
            var alertMessage = "Payment failed"
            if (charge.status.equals("Succeeded", ignoreCase = true)) {
                alertMessage = "Payment Approved"
            } else if (charge.status.equals("RequiresPaymentMethod", ignoreCase = true)) {
                alertMessage = "Payment Failed"
            } else if (charge.status.equals("Canceled", ignoreCase = true)) {
                alertMessage = "Payment Declined"
            }
            manage.context.openConfirmationDialogCOMMON("", alertMessage, "", "Okay")
            // Code 100 is sent after both success and failure.
            manage.onDismissClickListener?.onItemClick(100, null)
        }
    } catch (e: Exception) {
        // Failures in the writes are printed and reported to the user, not rethrown.
        e.printStackTrace()
        manage.activity?.runOnUiThread {
            manage.context.openConfirmationDialogCOMMON("", "Payment could not be saved", "", "Okay")
            manage.onDismissClickListener?.onItemClick(100, null)
        }
    }
}
