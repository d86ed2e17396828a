// Stand-in for the card-reader SDK (a reader is a device that can't be had here): a reader found by discovery.
package com.stripe.stripeterminal.external.models;

public class Reader {
    public String id, label;
    public final String serialNumber;

    public Reader(String serialNumber) { this.serialNumber = serialNumber; }
}
