// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the card the simulated reader presents.
package com.stripe.stripeterminal.external.models;

public class SimulatedCard {
    public final String number;

    public SimulatedCard(String number) { this.number = number; }
}
