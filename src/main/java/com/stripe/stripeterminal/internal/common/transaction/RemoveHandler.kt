/*
 * Waits after the transaction for the reader to disconnect or the card to be taken out. A
 * disconnect is checked first, so it wins even when the card is also gone. Because the base class
 * skips its cancel check for this handler, every update reaches this method.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController
import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.readerconnection.ConnectionState
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class RemoveHandler @Inject constructor(
    private val readerController: ReaderController
) : TransactionStateHandler() {

    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        val connectionState = data.connectionSummary?.state
        val isCardRemoved = data.cardStatus == CardStatus.NO_CARD
        if (connectionState == ConnectionState.DISCONNECTING) {
            transitionTo(TransactionState.DISCONNECT)
        } else if (isCardRemoved) {
            transitionTo(TransactionState.EMPTY, "Card removed, transaction already cancelled")
        }
    }
}
