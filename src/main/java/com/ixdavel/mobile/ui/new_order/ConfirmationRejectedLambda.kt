/*
 * Runs after the rejected order is saved: it closes the confirmation dialog, then navigates back
 * from the order screen.
 */
package com.ixdavel.mobile.ui.new_order

import android.app.Dialog

class ConfirmationRejectedLambda(private val customDialog: Dialog, private val newOrder: NewOrder) : () -> Unit {
    override fun invoke() {
        customDialog.dismiss()
        newOrder.onBackPressed()
    }
}
