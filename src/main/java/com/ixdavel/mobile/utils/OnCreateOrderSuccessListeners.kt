/*
 * A single-method callback that receives the Order when a dialog is dismissed; being a fun
 * interface, it can be given as a lambda.
 */
package com.ixdavel.mobile.utils

import com.ixdavel.mobile.data.model.Order

fun interface OnCreateOrderSuccessListeners {
    fun onDialogDismiss(order: Order)
}
