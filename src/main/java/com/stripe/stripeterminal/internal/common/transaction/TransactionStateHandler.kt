/*
 * Base class for the transaction state handlers. It sends every data update through a shared
 * cancel check before a subclass sees it. Because onUpdate is final, subclasses react to data only
 * through onApplicationDataUpdate, which does nothing by default.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.readerconnection.ConnectionState
import com.stripe.core.readerupdate.UpdateState
import com.stripe.core.statemachine.StateHandler
import com.stripe.core.stripeterminal.log.Log

@Suppress("TooManyFunctions")
internal abstract class TransactionStateHandler :
    StateHandler<TransactionState, ApplicationData>() {

    final override fun onUpdate(data: ApplicationData, old: ApplicationData?) {
        // EmptyHandler and RemoveHandler are excluded from the cancel logic.
        val applyCancelLogic = this !is EmptyHandler && this !is RemoveHandler
        // The transaction counts as abandoned when the summary has no type, for example a null
        // summary, the connection state is NONE and the update state is NONE. All three must hold
        // to cancel.
        if (applyCancelLogic &&
            data.summary?.type == null &&
            data.connectionSummary?.state == ConnectionState.NONE &&
            data.updateSummary?.state == UpdateState.NONE
        ) {
            transitionTo(TransactionState.CANCELLED)
        } else {
            onApplicationDataUpdate(data, old)
        }
    }

    /**
     * Default implementation is no-op
     */
    open fun onApplicationDataUpdate(
        data: ApplicationData,
        old: ApplicationData?
    ) {
        // No-op
    }

    internal companion object {
        /**
         * One logger is shared by every subclass and is created for this base class.
         */
        internal val LOGGER = Log.getLogger(TransactionStateHandler::class.java)
    }
}
