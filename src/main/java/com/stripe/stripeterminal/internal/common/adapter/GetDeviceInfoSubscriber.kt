/*
 * Callback that pairs the stored USB device with the reader info it receives, sends that pair into
 * the producer channel, then closes the channel so that later invocations deliver nothing.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class GetDeviceInfoSubscriber(
    private val producer: ProducerScope<Pair<UsbDevice, ReaderInfo>>,
    private val usbDevice: UsbDevice
) : Function1<ReaderInfo, Unit> {

    override fun invoke(p1: ReaderInfo) {
        producer.trySendBlocking(usbDevice to p1)
        producer.close()
    }
}
