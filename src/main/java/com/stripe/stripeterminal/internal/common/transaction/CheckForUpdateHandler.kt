/*
 * On entry, starts reading two reader settings if the update summary shows a check under way.
 * Otherwise, including when there is no data, it cancels the transaction.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.updates.ReaderConfigurationUpdateController
import com.stripe.core.readerupdate.UpdateState
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class CheckForUpdateHandler @Inject constructor(
    private val readerConfigurationUpdateController: ReaderConfigurationUpdateController
) : TransactionStateHandler() {
    override fun onEnter(current: ApplicationData?, from: TransactionState) {
        if (current?.updateSummary?.state == UpdateState.CHECKING_FOR_UPDATE) {
            // Only the read request is made here; no reply is handled in this handler.
            readerConfigurationUpdateController.readSettings(
                listOf(
                    "9F4E",
                    "9F1A"
                )
            )
        } else {
            transitionTo(TransactionState.CANCELLED)
        }
    }
}
