/*
 * Shows the product total section only when the user has the pay-bill list permission, the order
 * total is above zero and the order is not in payment status 1. Otherwise the section is hidden.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions

fun NewOrder.setCheckoutButtons(pMethods: List<PaymentMethod>?){


    // pay_bill!! throws when userPermission is set but has no pay_bill entry.
    if (MyApp.userPermission != null
        && MyApp.userPermission!!.pay_bill!!.actions.list && order!!.total > 0.0f && CommonFunctions.orderPaymentStatus(
            order!!.total,
            order!!.total_paid
        ) != 1
    ) {
        clProductTotal.visibility = View.VISIBLE
    } else {
        clProductTotal.visibility = View.GONE
    }

    if (!pMethods.isNullOrEmpty()) {
    }

}
