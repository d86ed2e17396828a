/*
 * Converts each reported reader info into ReaderBatteryInfo and sends it to the producer channel.
 * It then closes the channel, so the battery request ends after the first reading.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.status.ReaderInfo
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class RequestReaderBatteryInfoSubscription(
    private val flow: ProducerScope<ReaderBatteryInfo?>
) : (ReaderInfo) -> Unit {

    override fun invoke(readerInfo: ReaderInfo) {
        flow.trySendBlocking(ReaderBatteryInfo.fromReaderInfo(readerInfo))
        flow.close()
    }
}
