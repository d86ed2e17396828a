/*
 * Wraps a USB device flow so that, when collected, every device passes through
 * UsbPermissionMapCollector and so through checkUsbPermission.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UsbPermissionMapFlow(
  private val upstream: Flow<UsbDevice>,
  private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
) : Flow<UsbDevice> {
  override suspend fun collect(collector: FlowCollector<UsbDevice>) {
    // Upstream is collected only once something downstream collects.
    upstream.collect(UsbPermissionMapCollector(collector, operation))
  }
}
