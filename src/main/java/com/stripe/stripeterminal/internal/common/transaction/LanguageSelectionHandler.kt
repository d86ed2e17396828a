/*
 * Holds the transaction in language selection until the latest data stops carrying a
 * language-selection prompt, then moves on to payment processing.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.emv.Confirmation
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LanguageSelectionHandler @Inject constructor() : TransactionStateHandler() {
    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        // A null summary or confirmation also passes, so the state is left.
        if (data.summary?.confirmation !is Confirmation.LanguageSelection) {
            transitionTo(TransactionState.PAYMENT_PROCESSING, "Language selected")
        }
    }
}
