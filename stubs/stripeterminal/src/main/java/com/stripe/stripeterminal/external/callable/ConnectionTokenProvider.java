// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the app's source of connection tokens.
package com.stripe.stripeterminal.external.callable;

public interface ConnectionTokenProvider {
    void fetchConnectionToken(ConnectionTokenCallback callback);
}
