/*
 * Turns a flow of readers into a flow of their USB devices, so later stages deal only with
 * UsbDevice.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice

import com.stripe.core.hardware.Reader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UsbReaderDeviceFlow(
  private val upstream: Flow<Reader>,
) : Flow<UsbDevice> {
  override suspend fun collect(collector: FlowCollector<UsbDevice>) {
    // The cast and the skipping of null devices happen for each element in
    // UsbReaderDeviceCollector.
    upstream.collect(UsbReaderDeviceCollector(collector))
  }
}
