/*
 * Decides where a finished collection goes. With a payment it moves to COLLECT_PAYMENT_PRESENT,
 * after a termination back to EMPTY, and otherwise back to COLLECT.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.status.CancellationType
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.core.transaction.Transaction
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class PaymentCompleteHandler @Inject constructor(
    private val statusListener: ReaderStatusListener
) : TransactionStateHandler() {
    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        val summary = current?.summary
        // Payment is checked first, so a summary with a payment and a TERMINATED error still moves
        // forward.
        if (summary?.hasPayment == true) {
            transitionTo(TransactionState.COLLECT_PAYMENT_PRESENT, "Collect completed")
        } else if (summary?.error == Transaction.Error.TERMINATED) {
            statusListener.handleCancellation(CancellationType.CANCEL_DURING_OPERATION)
            transitionTo(TransactionState.EMPTY, "Transaction cancelled")
        } else {
            // Null data also lands here and retries collection.
            transitionTo(TransactionState.COLLECT, "Collect failed")
        }
    }
}
