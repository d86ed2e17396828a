/*
 * Runs when the transaction is cancelled. It stops the work the previous state started on the
 * reader, the discovery controller or the update installer, then always returns to EMPTY.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.DiscoveryController
import com.stripe.core.hardware.ReaderController
import com.stripe.core.readerupdate.UpdateInstaller
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class CancelledHandler @Inject constructor(
    private val discoveryController: DiscoveryController,
    private val readerController: ReaderController,
    private val updateInstaller: UpdateInstaller
) : TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        when (from) {
            // This branch must stay ahead of the next one. TIPPING_SELECTION is not in that list,
            // so it would otherwise get a plain reader cancel. For example, from COLLECT the
            // reader is cancelled, and from INSTALL_UPDATES only the installer is cancelled.
            TransactionState.TIPPING_SELECTION ->
                readerController.stopTippingSelection()
            !in listOf(
                TransactionState.REMOVE,
                TransactionState.DISCOVER,
                TransactionState.CONNECT,
                TransactionState.DISCONNECT,
                TransactionState.READER_INFO,
                TransactionState.CHECK_FOR_UPDATE,
                TransactionState.INSTALL_UPDATES,
                TransactionState.START_SESSION
            ) -> readerController.cancel()
            TransactionState.INSTALL_UPDATES ->
                updateInstaller.cancel()
            else -> Unit
        }
        // This check is separate from the when above. Leaving any of these four states stops
        // discovery, while START_SESSION, REMOVE and CHECK_FOR_UPDATE stop nothing here.
        if (from in listOf(
            TransactionState.DISCOVER,
            TransactionState.CONNECT,
            TransactionState.DISCONNECT,
            TransactionState.READER_INFO
        )) {
            discoveryController.stopDiscover()
        }
        transitionTo(TransactionState.EMPTY, "Transaction cancelled")
    }
}
