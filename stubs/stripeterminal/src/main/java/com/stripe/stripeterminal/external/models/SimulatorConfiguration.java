// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the simulated reader's settings.
package com.stripe.stripeterminal.external.models;

public class SimulatorConfiguration {
    public final SimulateReaderUpdate update;
    public final SimulatedCard card;

    public SimulatorConfiguration(SimulateReaderUpdate update, SimulatedCard card) { this.update = update; this.card = card; }
}
