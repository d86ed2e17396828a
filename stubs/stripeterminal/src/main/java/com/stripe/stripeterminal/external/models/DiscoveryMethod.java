// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the discovery methods the app uses.
package com.stripe.stripeterminal.external.models;

public enum DiscoveryMethod { BLUETOOTH_SCAN, USB }
