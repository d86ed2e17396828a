// Stand-in for the card-reader SDK (a reader is a device that can't be had here): a reader-listener parameter type; the simulated reader sends none.
package com.stripe.stripeterminal.external.models;

public final class BatteryStatus {
}
