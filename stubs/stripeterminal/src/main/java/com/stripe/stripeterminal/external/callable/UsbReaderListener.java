// Stand-in for the card-reader SDK (a reader is a device that can't be had here): events of a connected reader.
package com.stripe.stripeterminal.external.callable;

/** A USB reader reports the same events as a Bluetooth one. */
public interface UsbReaderListener extends BluetoothReaderListener {
}
