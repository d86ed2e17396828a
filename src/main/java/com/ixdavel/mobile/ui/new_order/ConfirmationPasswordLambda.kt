/*
 * Checks an entered password against the logged-in user's stored password. On a match it marks the
 * order rejected and saves it, then hands off to ConfirmationRejectedLambda to close the dialog
 * and go back.
 */
package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.showCustomToast

class ConfirmationPasswordLambda(private val newOrder: NewOrder, private val customDialog: Dialog) : (String) -> Unit {
    override fun invoke(password: String) {
        // Empty input fails, and so does having no logged-in user, because the comparison is then
        // against null.
        if (!Validators.isNullOrEmpty(password) && password == newOrder.myPreferences.getLoggedInUser()?.password) {
            newOrder.order!!.order_status = "Order Rejected"
            newOrder.order!!.order_status_id = "10"
            showCustomToast(newOrder, "Order rejected")
            newOrder.updateOrderAsyncTask(ConfirmationRejectedLambda(customDialog, newOrder))
        } else {
            showCustomToast(newOrder, "Incorrect password")
        }
    }
}
