package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Emits no battery info when the reader reports busy while a battery info request is in progress.
 */
internal class RequestReaderBatteryInfoDeviceBusySubscription(
    private val legacy: BbposAdapterLegacy,
    private val flow: ProducerScope<ReaderBatteryInfo?>
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        // A busy signal is ignored unless a battery request is the current operation; the channel
        // stays open.
        if (legacy.operationInProgress is BbposAdapterLegacy.RequestReaderBatteryInfoOperation) {
            flow.trySendBlocking(null)
        }
    }
}
