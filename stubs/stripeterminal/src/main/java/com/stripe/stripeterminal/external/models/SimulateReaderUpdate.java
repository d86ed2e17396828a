// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the simulated reader's software-update mode (the simulated reader offers no updates).
package com.stripe.stripeterminal.external.models;

public enum SimulateReaderUpdate { RANDOM }
