/*
 * On entry, disconnects the connected device when the transaction arrives from EMPTY, CONNECT or
 * REMOVE.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class DisconnectHandler @Inject constructor(
    private val readerController: ReaderController
) : TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        // From any other state, or with no data or device, no disconnect call is made.
        if ((
            from == TransactionState.EMPTY ||
                from == TransactionState.CONNECT ||
                from == TransactionState.REMOVE
            ) &&
            current != null
        ) {
            current.connectionSummary?.device?.let { readerController.disconnect(it) }
        }
    }
}
