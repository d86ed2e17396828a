/*
 * Unwraps each USB reader to its UsbDevice for downstream collectors.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice

import com.stripe.core.hardware.Reader

import kotlinx.coroutines.flow.FlowCollector

internal class UsbReaderDeviceCollector(
  private val collector: FlowCollector<UsbDevice>,
) : FlowCollector<Reader> {
  /**
   * Upstream must emit only Reader.UsbReader, because any other subtype fails the cast with a
   * ClassCastException.
   */
  override suspend fun emit(value: Reader) {
    // Readers without a device are skipped
    (value as Reader.UsbReader).device?.let {
      collector.emit(it)
    }
  }
}
