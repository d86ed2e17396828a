/*
 * Starts a reader session on entry, but only when coming from EMPTY with data whose connection
 * summary names a device. Other entries, and all later updates, do nothing here.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class SessionHandler @Inject constructor(
    private val readerController: ReaderController
) : TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        if (from == TransactionState.EMPTY && current != null) {
            current.connectionSummary?.device?.let {
                readerController.startSession(it)
            }
        }
    }
}
