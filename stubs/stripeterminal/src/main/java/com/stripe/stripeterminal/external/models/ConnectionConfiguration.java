// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the location a reader is connected for.
package com.stripe.stripeterminal.external.models;

public abstract class ConnectionConfiguration {
    public final String locationId;

    ConnectionConfiguration(String locationId) { this.locationId = locationId; }

    public static final class BluetoothConnectionConfiguration extends ConnectionConfiguration {
        public BluetoothConnectionConfiguration(String locationId) { super(locationId); }
    }

    public static final class UsbConnectionConfiguration extends ConnectionConfiguration {
        public UsbConnectionConfiguration(String locationId) { super(locationId); }
    }
}
