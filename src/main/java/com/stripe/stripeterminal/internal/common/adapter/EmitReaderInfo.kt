package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Subscribes to reader info updates, sends each one paired with `usbDevice` to this
 * producer, and requests the device info. The subscription is disposed when the
 * producer is closed.
 */
private suspend fun ProducerScope<Pair<UsbDevice, ReaderInfo>>.emitReaderInfo(
    legacy: BbposUsbAdapterLegacy,
    usbDevice: UsbDevice
) {
    // Subscribe before requesting device info so the update it triggers is not missed.
    val subscription =
        legacy.readerStatusListener.readerInfoObservable.subscribe { readerInfo ->
            trySend(usbDevice to readerInfo)
        }

    // Fetch device info, which will trigger the subscription above.
    legacy.deviceController.getDeviceInfo()

    // Keeps the producer open until it is closed, then disposes the subscription.
    awaitClose { subscription.dispose() }
}
