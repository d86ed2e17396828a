/*
 * Enables the reader for card collection on entry. It moves to payment processing once the data
 * shows a card read, a bad insert, an error or a payment.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController
import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.transaction.ChargeAttempt
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class CollectHandler @Inject constructor(
    private val readerController: ReaderController
) : TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        // Extended attempts skip enabling the reader. Null data or a missing configuration enables
        // nothing.
        if (current?.summary?.chargeAttempt !is ChargeAttempt.ExtendedAttempt
        ) {
            current?.summary?.readerConfiguration?.let {
                readerController.enable(it)
            }
        }
    }

    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        // The checks run in this order, and the first match sets the reason. For example, a card
        // that is processing and also has an error logs "Contact".
        if (data.cardStatus == CardStatus.CARD_PROCESSING) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Contact")
        } else if (data.cardStatus == CardStatus.CARD_NOT_WORKING) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Contact - bad insert")
        } else if (data.summary?.error != null) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Transaction error")
        } else if (data.summary?.hasPayment == true) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Magstripe or contactless")
        }
    }
}
