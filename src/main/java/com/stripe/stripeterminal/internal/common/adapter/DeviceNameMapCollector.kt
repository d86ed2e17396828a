package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice

import com.stripe.core.hardware.status.ReaderInfo

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector mapping each device to its device/reader info pair via getDeviceName.
 */
internal class DeviceNameMapCollector(
  private val collector: FlowCollector<Pair<UsbDevice, ReaderInfo>>,
  private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
) : FlowCollector<UsbDevice> {
  override suspend fun emit(value: UsbDevice) {
    // An exception from getDeviceName propagates out of emit and ends the whole upstream
    // collection.
    collector.emit(operation.getDeviceName(value))
  }
}
