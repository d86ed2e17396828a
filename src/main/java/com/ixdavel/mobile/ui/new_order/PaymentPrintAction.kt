package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import com.ixdavel.mobile.utils.Validators

/**
 * Prints after payment when the order status is "5" (also dismissing the
 * checkout dialog) or when a split of a split order is selected.
 */
class PaymentPrintAction(
    private val newOrder: NewOrder,
    private val cartCheckoutDialog: Dialog
) : () -> Unit {
    override fun invoke() {
        // Requires a non-null order. Status "5" closes the checkout dialog and prints. A split
        // order with a selected split prints but leaves the dialog open. Any other case does
        // nothing.
        if (newOrder.order!!.order_status_id == "5") {
            cartCheckoutDialog.dismiss()
            newOrder.printAfterPayment()
        } else if (!Validators.isNullOrEmpty(newOrder.order?.split_type) && newOrder.selectedSplit != null) {
            newOrder.printAfterPayment()
        }
    }
}
