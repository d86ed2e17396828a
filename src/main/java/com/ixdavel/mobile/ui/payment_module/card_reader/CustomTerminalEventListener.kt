package com.ixdavel.mobile.ui.payment_module.card_reader

import androidx.fragment.app.FragmentActivity
import com.ixdavel.mobile.utils.LogUtils
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.Reader

/**
 * The Terminal's first listener; the payment dialog replaces it with itself while it is open.
 */
class CustomTerminalEventListener(activity: FragmentActivity?) : TerminalListener {
    override fun onUnexpectedReaderDisconnect(reader: Reader) {
        LogUtils.e("Unexpected Reader Disconnect " + reader.serialNumber)
    }
}
