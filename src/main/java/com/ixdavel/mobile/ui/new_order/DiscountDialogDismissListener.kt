/*
 * Applies the Float returned by the adjustment dialog to the discount, gratuity or service charge
 * on NewOrder, picked by isFromWhichTask. It then saves the order and runs DiscountDismissLambda
 * to reload and confirm.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.utils.DISCOUNT_
import com.ixdavel.mobile.utils.GRATITUDE
import com.ixdavel.mobile.utils.SERVICE_CHARGE
import com.ixdavel.mobile.utils.toNonNullString

class DiscountDialogDismissListener(private val isFromWhichTask: String, private val newOrder: NewOrder) : DialogDismissListener {
    override fun onDialogDismiss(data: Any?) {
        // Any non-Float result is ignored entirely, so nothing is stored and nothing is saved.
        if (data is Float) {
            // Names match case-insensitively; for a name that matches none, nothing is stored, yet
            // the order is still saved below.
            when {
                toNonNullString(isFromWhichTask).equals(DISCOUNT_, true) -> {
                    newOrder.cartDiscount = data
                }
                toNonNullString(isFromWhichTask).equals(GRATITUDE, true) -> {
                    newOrder.cartGratuity = data
                }
                toNonNullString(isFromWhichTask).equals(SERVICE_CHARGE, true) -> {
                    newOrder.cartServiceCharge = data
                }
            }
            newOrder.updateOrderAsyncTask(DiscountDismissLambda(newOrder, isFromWhichTask))
        }
    }
}
