/*
 * Receives the outcome of retrieving a PaymentIntent from Stripe. On success it sets the global
 * Stripe API key and switches to the UI thread. There it decides approval from the status, plays
 * the matching toast and sound, and passes the result to manageStripeCardReaderResponse. Finally
 * it makes sure the progress dialog exists, then dismisses it. On error it dismisses the dialog
 * and reports the payment as failed.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.ToastUtils
import com.stripe.Stripe
import com.stripe.android.ApiResultCallback
import com.stripe.android.model.PaymentIntent

class RetrievePaymentIntentCallback(
    private val manage: OrderPaymentManage,
    private val cardName: String?,
    private val number: String?
) : ApiResultCallback<PaymentIntent> {

    override fun onSuccess(result: PaymentIntent) {
        try {
            // This sets a process-wide static key before any UI work runs.
            Stripe.apiKey = manage.stripe_private_key
            manage.activity!!.runOnUiThread {
                // Approval is decided by text: the status's string form must contain "succeeded".
                // Any other status counts as declined.
                val isSuccess = result.status.toString().contains("succeeded")
                try {
                    ToastUtils.makeSnackToast(
                        manage.activity!!,
                        if (isSuccess) "Payment Approved" else "Payment Declined"
                    )
                    if (isSuccess) {
                        manage.myApp.startPaymentSuccessSound()
                    } else {
                        manage.myApp.startPaymentFailedSound()
                    }
                    manage.activity!!.runOnUiThread {
                        manage.manageStripeCardReaderResponse(
                            result, cardName ?: "", number ?: "", isSuccess
                        )
                    }
                } catch (e: java.lang.Exception) {
                    // If the first attempt throws, the toast and sound are repeated. The result is
                    // then passed on with an empty card name and number instead of the given ones.
                    e.printStackTrace()
                    ToastUtils.makeSnackToast(
                        manage.activity!!,
                        if (isSuccess) "Payment Approved" else "Payment Declined"
                    )
                    if (isSuccess) {
                        manage.myApp.startPaymentSuccessSound()
                    } else {
                        manage.myApp.startPaymentFailedSound()
                    }
                    manage.activity!!.runOnUiThread {
                        manage.manageStripeCardReaderResponse(result, "", "", isSuccess)
                    }
                }
                // A dialog is created if none exists, so that dismiss always has something to act
                // on.
                manage.activity!!.runOnUiThread {
                    if (manage.progressBarDialog == null) {
                        manage.progressBarDialog =
                            CommonFunctions.customProgressDialog(manage.activity!!)
                    }
                    manage.progressBarDialog?.dismiss()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Retrieval errors are logged, the progress dialog is dismissed and the failure is shown.
     */
    override fun onError(e: Exception) {
        e.printStackTrace()
        manage.activity.runOnUiThread {
            manage.progressBarDialog?.dismiss()
            ToastUtils.makeSnackToast(manage.activity, "Payment Failed")
            manage.myApp.startPaymentFailedSound()
        }
    }
}
