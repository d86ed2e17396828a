package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first

/**
 * Connects to the `device`, reads its device info and disconnects again.
 *
 * @return the `device` paired with its [ReaderInfo]
 */
private suspend fun CoroutineScope.connectAndReadDeviceInfo(
    operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    device: UsbDevice,
    legacy: BbposUsbAdapterLegacy
): Pair<UsbDevice, ReaderInfo> {
    try {
        // Collecting waits for the connect flow to complete before device info is requested.
        operation.connect(device).collect()

        // Blocks until we fetch device info
        return operation.getDeviceInfo(device)
            .first()
    } finally {
        // NonCancellable lets the disconnect flow finish even if cancellation arrives during
        // cleanup.
        if (isActive) {
            withContext(NonCancellable) {
                operation.disconnect()
                    .collect()
            }
        } else {
            // Once cancelled, cleanup uses disconnectUnsafe(), which is called directly rather
            // than collected.
            legacy.logger.i("disconnectUnsafe()")
            operation.disconnectUnsafe()
        }
    }
}
