/*
 * Moves the transaction on from payment processing by reading each ApplicationData update and
 * choosing the next TransactionState. A pending confirmation in the summary is handled first and
 * leads to the matching selection state. While the card status reports processing, nothing
 * changes. Otherwise a recorded payment, an error or a removed card each leads to PAYMENT_COMPLETE
 * with its own reason. onEnter runs the current data through the same decision, so a condition
 * already present on entry is acted on at once.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.hardware.emv.Confirmation
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class PaymentProcessingHandler @Inject constructor() :
    TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        // With null data on entry nothing happens until the next update arrives.
        current?.let {
            // The current data is passed as both new and old because there is no earlier snapshot,
            // and the old value is not read here.
            onApplicationDataUpdate(current, current)
        }
    }

    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        val confirmation = data.summary?.confirmation
        val error = data.summary?.error
        val isError = error != null
        val isConfirmation = confirmation != null
        val isCardProcessing = data.cardStatus == CardStatus.CARD_PROCESSING
        val isCardRemoved = data.cardStatus == CardStatus.NO_CARD
        val isPaymentPresent = data.summary?.hasPayment == true

        // Confirmation is checked before card status, so a confirmation arriving while the card is
        // still processing still causes a transition.
        if (isConfirmation) {
            // A Pin confirmation leaves the state unchanged.
            when (confirmation) {
                is Confirmation.ApplicationSelection ->
                    transitionTo(
                        TransactionState.APPLICATION_SELECTION,
                        "Application selection confirmation requested"
                    )
                is Confirmation.AccountSelection ->
                    transitionTo(
                        TransactionState.ACCOUNT_SELECTION,
                        "Account selection confirmation requested"
                    )
                is Confirmation.LanguageSelection ->
                    transitionTo(
                        TransactionState.LANGUAGE_SELECTION,
                        "Language selection confirmation requested"
                    )
                is Confirmation.Pin -> {
                }
            }
        } else if (isCardProcessing) {
            // No op, wait for the other event.
            LOGGER.d(TAG, "Waiting for card to finish processing")
        } else {
            // A recorded payment wins over an error: a summary with hasPayment true and an error
            // set ends as "Collected successfully". If none of the three holds, the state stays
            // put.
            if (isPaymentPresent) {
                transitionTo(TransactionState.PAYMENT_COMPLETE, "Collected successfully")
            } else if (isError) {
                transitionTo(TransactionState.PAYMENT_COMPLETE, "Failed to collect: $error")
            } else if (isCardRemoved) {
                transitionTo(TransactionState.PAYMENT_COMPLETE, "Card removed too soon")
            }
        }
    }

    private companion object {
        private const val TAG = "PaymentProcessingHandler"
    }
}
