/*
 * Forwards only the device/reader-info pairs whose device has USB permission, checking each pair
 * as it arrives.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice

import com.stripe.core.hardware.status.ReaderInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UsbPermissionFilterFlow(
  private val upstream: Flow<Pair<UsbDevice, ReaderInfo>>,
) : Flow<Pair<UsbDevice, ReaderInfo>> {
  override suspend fun collect(collector: FlowCollector<Pair<UsbDevice, ReaderInfo>>) {
    // Permission is checked for each element during collection, so each new collect sees the
    // permissions current at that time.
    upstream.collect(UsbPermissionFilterCollector(collector))
  }
}

internal class UsbPermissionFilterCollector(
  private val collector: FlowCollector<Pair<UsbDevice, ReaderInfo>>,
) : FlowCollector<Pair<UsbDevice, ReaderInfo>> {
  override suspend fun emit(value: Pair<UsbDevice, ReaderInfo>) {
    // Pairs without permission are dropped, and only the device decides this.
    if (SplitDeviceUtilLegacy.getInstance().hasUsbPermission(value.first)) {
      collector.emit(value)
    }
  }
}
