/*
 * Closes the checkout dialog, if one was given, and hands a String dialog result to
 * NewOrder.printKitchenCopy; results of any other type, including null, are ignored.
 */
package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import com.ixdavel.mobile.interface_.DialogDismissListener

class KitchenCopyDismissListener(private val cartCheckoutDialog: Dialog?, private val newOrder: NewOrder) :
    DialogDismissListener {
    override fun onDialogDismiss(dialogResult: Any?) {
        if (dialogResult is String) {
            if (cartCheckoutDialog != null) {
                cartCheckoutDialog?.dismiss()
            }
            newOrder.printKitchenCopy(dialogResult)
        }
    }
}
