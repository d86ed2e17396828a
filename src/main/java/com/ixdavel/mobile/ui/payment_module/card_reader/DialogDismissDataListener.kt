/*
 * Receives the reader, card name and number chosen in a closing dialog, or a payment failure.
 */
package com.ixdavel.mobile.ui.payment_module.card_reader

interface DialogDismissDataListener {
    fun onDialogDismiss(reader: Any?, cardName: String?, number: String?)
    fun onDialogDismissPaymentFailed()
}
