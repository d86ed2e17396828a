/*
 * Sends null battery info to the producer channel whenever the reader reports an exception. It
 * does not check the current operation and does not close the channel.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.status.ReaderException
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class RequestReaderBatteryInfoExceptionSubscription(
    private val flow: ProducerScope<ReaderBatteryInfo?>
) : (ReaderException) -> Unit {
    override fun invoke(exception: ReaderException) {
        flow.trySendBlocking(null)
    }
}
