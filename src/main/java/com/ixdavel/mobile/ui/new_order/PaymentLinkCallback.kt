package com.ixdavel.mobile.ui.new_order

import androidmads.library.qrgenearator.QRGEncoder
import com.ixdavel.mobile.model.PaymentLink
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback that stores the payment link as a QR code bitmap,
 * creates the copy and dismisses the progress dialog.
 */
class PaymentLinkCallback(
    private val newOrder: NewOrder,
    private val title: String,
    private val kitchenCopy: Boolean,
    private val goBack: Boolean,
    private val updateOrder: Boolean,
    private val isFromCreateBillPrint: Boolean
) : Callback<PaymentLink?> {
    /**
     * createCopy runs whether or not a link arrives. The bitmap is cleared on failure so the copy
     * has no stale QR code.
     */
    override fun onResponse(call: Call<PaymentLink?>, response: Response<PaymentLink?>) {
        try {
            val paymentLink: PaymentLink? = response.body()
            val link: String? = paymentLink?.payment_link
            // The bitmap is stored before createCopy, which runs next and can use it.
            newOrder.myApp.paymentLinkBitmap = QRGEncoder(link, null, "TEXT_TYPE", 300).getBitmap(0)
            newOrder.createCopy(title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint)
        } catch (e: JSONException) {
            // Only JSONException is caught here. Any other exception from the block skips
            // createCopy and the dismiss below.
            newOrder.myApp.paymentLinkBitmap = null
            newOrder.createCopy(title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint)
            e.printStackTrace()
        }
        // The dismiss is posted to the UI thread, after the copy has been made.
        newOrder.runOnUiThread { newOrder.progressBarDialog.dismiss() }
    }

    override fun onFailure(call: Call<PaymentLink?>, t: Throwable) {
        newOrder.myApp.paymentLinkBitmap = null
        newOrder.createCopy(title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint)
        newOrder.runOnUiThread { newOrder.progressBarDialog.dismiss() }
    }
}
