/*
 * Connects to one USB device and emits that device once the reader-connect observable fires, then
 * closes the channel; closing the producer disposes the subscription.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Starts the USB connection and emits the device once the reader reports it is connected.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ProducerScope<UsbDevice>.connectUsbDeviceProducer(
    adapter: BbposUsbAdapterLegacy,
    usbDevice: UsbDevice
) {
    // Subscribed before USB starts so that a connect event fired during startup reaches this
    // listener.
    val connectSubscription = adapter.readerStatusListener.readerConnectObservable
        .subscribe {
            trySendBlocking(usbDevice)
            close()
        }

    adapter.deviceController.startUsbWithDeviceName(usbDevice.deviceName)

    awaitClose {
        connectSubscription.dispose()
    }
}
