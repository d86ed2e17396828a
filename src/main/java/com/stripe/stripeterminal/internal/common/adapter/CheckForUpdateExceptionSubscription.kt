/*
 * Turns any reader exception raised during an update check into a null update sent to the producer
 * channel. It leaves the channel open.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.status.ReaderException
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class CheckForUpdateExceptionSubscription(
    private val flow: ProducerScope<ReaderSoftwareUpdate?>
) : (ReaderException) -> Unit {
    override fun invoke(exception: ReaderException) {
        flow.trySendBlocking(null)
    }
}
