/*
 * Callback run when a dialog closes, handing back an untyped result.
 */
package com.ixdavel.mobile.interface_

interface DialogDismissListener {
    fun onDialogDismiss(value: Any?)
}
