/*
 * Opens the reader connection on entry and follows the connection state out to reader info or
 * disconnect.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController
import com.stripe.core.readerconnection.ConnectionState
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class ConnectHandler @Inject constructor(
    private val readerController: ReaderController
) : TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        // Only entry from EMPTY connects. Entering from any other state, or with no device, makes
        // no call.
        if (from == TransactionState.EMPTY && current != null) {
            current.connectionSummary?.device?.let { readerController.connect(it) }
        }
    }

    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        // Other connection states leave this handler where it is.
        if (data.connectionSummary?.state == ConnectionState.FETCHING_INFO) {
            transitionTo(TransactionState.READER_INFO)
        } else if (data.connectionSummary?.state == ConnectionState.DISCONNECTING) {
            transitionTo(TransactionState.DISCONNECT)
        }
    }
}
