/*
 * Starts reader discovery on entry, using the reader classes and connection type from the current
 * connection data.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.DiscoveryController
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class DiscoveryHandler @Inject constructor(
    private val discoveryController: DiscoveryController
) : TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        if (from == TransactionState.EMPTY) {
            val readerClasses = current?.connectionSummary?.readerClasses
            val connectionType = current?.connectionSummary?.connectionType
            // Both values are needed. If either is missing, or the state was not entered from
            // EMPTY, discovery is not started.
            if (readerClasses != null && connectionType != null) {
                discoveryController.discover(readerClasses, connectionType)
            }
        }
    }
}
