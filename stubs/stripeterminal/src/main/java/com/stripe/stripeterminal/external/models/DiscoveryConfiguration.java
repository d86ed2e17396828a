// Stand-in for the card-reader SDK (a reader is a device that can't be had here): how readers are looked for.
package com.stripe.stripeterminal.external.models;

public class DiscoveryConfiguration {
    public final int timeout;
    public final DiscoveryMethod method;
    public final boolean isSimulated;

    public DiscoveryConfiguration(int timeout, DiscoveryMethod method, boolean isSimulated) { this.timeout = timeout; this.method = method; this.isSimulated = isSimulated; }
}
