package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.Validators

suspend fun NewOrder.setUpPaymentMethodsBody(
    cashPaymentMethod: PaymentMethod?,
    pMethods: List<PaymentMethod>?
) {
    // Cleared here, where the loaded methods are applied, so of overlapping loads the last one stands.
    paymentMethods.clear()
    paymentObjects.clear()
    // Adds run in display order Cash, Card, SMS Link, and each appears at most once per call.
    if (cashPaymentMethod != null && !cashPaymentMethod.disabled) {
        paymentMethods.add(PaymentMethod("1", "Cash"))
    }
    if (pMethods?.isNotEmpty() == true) {
        paymentMethods.add(PaymentMethod("cc", "Card"))
    }
    var isDisplaySmsLink = false
    // Read once into a local so the null check holds across the whole condition.
    val currentOrder = order
    if (currentOrder == null) {
        isDisplaySmsLink = true
    } else if (!(!Validators.isNullOrEmpty(currentOrder.split_type) && currentOrder.split_type.equals("person", ignoreCase = true))
        && 1 != CommonFunctions.orderPaymentStatus(
            currentOrder.total,
            currentOrder.total_paid
        )
    ) {
        // Orders split by person never get an SMS link
        isDisplaySmsLink = true
    }
    if (isDisplaySmsLink)
        paymentMethods.add(PaymentMethod("3", "SMS Link"))
    paymentObjects.addAll(paymentMethods)
    paymentAdapter?.notifyDataSetChanged()
}
