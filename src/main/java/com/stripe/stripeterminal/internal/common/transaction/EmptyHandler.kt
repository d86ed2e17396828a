/*
 * Serves as the idle state. Each data update clears the transaction context, then routes by the
 * update state, connection state, transaction type and card status. Four transaction types lead to
 * COLLECT, while tipping selection and an idle card each have their own target state.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.readerconnection.ConnectionState
import com.stripe.core.readerupdate.UpdateState
import com.stripe.core.transaction.Transaction
import com.stripe.core.transaction.TransactionRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class EmptyHandler @Inject constructor(
    private val transactionRepository: TransactionRepository
) : TransactionStateHandler() {

    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        // This runs on every update before any routing, so even an update that routes nowhere
        // resets the context.
        transactionRepository.resetContext()
        // The four when blocks are independent and run in this order. An update with several
        // fields set therefore calls transitionTo more than once, first for the update state and
        // last for the card status.
        when (data.updateSummary?.state) {
            UpdateState.CHECKING_FOR_UPDATE -> {
                transitionTo(TransactionState.CHECK_FOR_UPDATE, "Check for update requested")
            }
            UpdateState.INSTALLING_UPDATE -> transitionTo(TransactionState.INSTALL_UPDATES, "Installing updates")
            else -> Unit
        }

        // Only these four connection states route out. Any other state, or a null summary, leaves
        // the state unchanged.
        when (data.connectionSummary?.state) {
            ConnectionState.DISCOVERING -> {
                transitionTo(TransactionState.DISCOVER, "Discovery requested")
            }
            ConnectionState.CONNECTING -> {
                transitionTo(TransactionState.CONNECT, "Connect requested")
            }
            ConnectionState.STARTING_SESSION -> {
                transitionTo(TransactionState.START_SESSION, "Start session requested")
            }
            ConnectionState.DISCONNECTING -> {
                transitionTo(TransactionState.DISCONNECT, "Disconnect requested")
            }
            else -> Unit
        }

        when (data.summary?.type) {
            Transaction.Type.PAYMENT_METHOD -> {
                transitionTo(TransactionState.COLLECT, "Payment method requested")
            }
            Transaction.Type.REUSABLE_CARD -> {
                transitionTo(TransactionState.COLLECT, "Reusable card requested")
            }
            Transaction.Type.INTERAC_REFUND -> {
                transitionTo(TransactionState.COLLECT, "Interac refund requested")
            }
            Transaction.Type.SETUP_INTENT -> {
                transitionTo(TransactionState.COLLECT, "Payment method for SetupIntent requested")
            }
            Transaction.Type.TIPPING_SELECTION -> {
                transitionTo(TransactionState.TIPPING_SELECTION, "Tipping selection requested")
            }
            else -> Unit
        }

        // Only an idle card triggers removal; every other card status is ignored here.
        when (data.cardStatus) {
            CardStatus.CARD_IDLE -> {
                transitionTo(TransactionState.REMOVE, "Remove requested")
            }
            else -> Unit
        }
    }
}
