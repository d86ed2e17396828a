/*
 * Dialog close callback that carries an untyped result plus an amount as text.
 */
package com.ixdavel.mobile.interface_

interface DialogDismissListenerWithAmount {
    fun onDialogDismiss(value: Any?, amount: String?)
}
