package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector responsible for filtering out devices with serial number prefixes
 * that are known to be from unsupported devices.
 */
internal class UnsupportedSerialFilterCollector(
    private val downstream: FlowCollector<Pair<UsbDevice, ReaderInfo>>
) :
    FlowCollector<Pair<UsbDevice, ReaderInfo>> {

    override suspend fun emit(value: Pair<UsbDevice, ReaderInfo>) {
        val serialNumber = value.second.serial
        // A null serial matches no prefix, so that device counts as supported and is passed on.
        val isUnsupportedDevice = BbposUsbAdapterLegacy.UNSUPPORTED_USB_DEVICE_TYPE.any { unsupportedUsbDeviceType ->
            unsupportedUsbDeviceType.serialPrefixes.any { serialNumber != null && serialNumber.startsWith(it) }
        }

        // Values from unsupported devices are dropped without notice.
        if (!isUnsupportedDevice) {
            downstream.emit(value)
        }
    }
}
