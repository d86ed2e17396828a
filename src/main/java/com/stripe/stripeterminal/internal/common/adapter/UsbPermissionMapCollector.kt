/*
 * Replaces each USB device with whatever checkUsbPermission returns for it, then passes that
 * result downstream.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice

import kotlinx.coroutines.flow.FlowCollector

internal class UsbPermissionMapCollector(
  private val collector: FlowCollector<UsbDevice>,
  private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
) : FlowCollector<UsbDevice> {
  override suspend fun emit(value: UsbDevice) {
    // Exactly one device is emitted for each input, so nothing is filtered here.
    collector.emit(operation.checkUsbPermission(value))
  }
}
