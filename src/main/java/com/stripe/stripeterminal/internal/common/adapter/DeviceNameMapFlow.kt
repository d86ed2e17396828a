/*
 * Adapts a flow of USB devices into device/reader-info pairs, handing each mapping to
 * DeviceNameMapCollector.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice

import com.stripe.core.hardware.status.ReaderInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceNameMapFlow(
  private val upstream: Flow<UsbDevice>,
  private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
) : Flow<Pair<UsbDevice, ReaderInfo>> {
  override suspend fun collect(collector: FlowCollector<Pair<UsbDevice, ReaderInfo>>) {
    // Each collect call re-collects upstream through a fresh wrapper, so separate collections
    // share no state.
    upstream.collect(DeviceNameMapCollector(collector, operation))
  }
}
