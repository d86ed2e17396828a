/*
 * Runs after the order update: it reloads order data with fetchOffline(false), then shows a toast
 * naming the adjustment that was added.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.utils.DISCOUNT_
import com.ixdavel.mobile.utils.GRATITUDE
import com.ixdavel.mobile.utils.SERVICE_CHARGE
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString

class DiscountDismissLambda(private val newOrder: NewOrder, private val isFromWhichTask: String) : () -> Unit {
    override fun invoke() {
        newOrder.fetchOffline(false)
        // Matching follows DiscountDialogDismissListener case-insensitively; an unknown task name
        // reloads with no toast.
        when {
            toNonNullString(isFromWhichTask).equals(DISCOUNT_, true) -> {
                showCustomToast(newOrder, "Discount has been added")
            }
            toNonNullString(isFromWhichTask).equals(GRATITUDE, true) -> {
                showCustomToast(newOrder, "Gratuity has been added")
            }
            toNonNullString(isFromWhichTask).equals(SERVICE_CHARGE, true) -> {
                showCustomToast(newOrder, "Service charge has been added")
            }
        }
    }
}
