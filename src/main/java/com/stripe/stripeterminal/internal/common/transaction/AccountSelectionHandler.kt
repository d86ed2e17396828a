/*
 * Keeps the transaction in account selection until the latest data no longer carries an
 * account-selection prompt, then moves on to payment processing.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.emv.Confirmation
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class AccountSelectionHandler @Inject constructor() : TransactionStateHandler() {
    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        // A null summary or confirmation also passes this check and leaves the state.
        if (data.summary?.confirmation !is Confirmation.AccountSelection) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Account selected")
        }
    }
}
