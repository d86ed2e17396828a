package com.ixdavel.mobile.ui.new_order

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.PaymentMethod

// Takes a payment for an order or split, with the members the new order screen calls. The
// payment methods belong to the payments issue and are not written yet: initPayment fails.
class OrderPaymentManage(val context: Context, val scope: LifecycleCoroutineScope, val activity: Activity) {
    fun initPayment(
        order: Order, selectedPaymentMethod: PaymentMethod, totalAmount: Float, order_id: String?, order_split_id: String?,
        _order_split_id: Int, unique_id: String?, _order_id: Int, isFromExternalPayment: Boolean = false,
        isFromPaymentLink: Boolean = false, isFromCardReaderPayment: Boolean = false, onResult: (Int, Any?) -> Unit
    ): Unit = throw UnsupportedOperationException("Payment '${selectedPaymentMethod.name}' is not written yet")

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
}
