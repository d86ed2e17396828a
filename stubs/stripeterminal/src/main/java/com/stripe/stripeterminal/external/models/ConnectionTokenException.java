// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the app's token provider could not get a connection token.
package com.stripe.stripeterminal.external.models;

public class ConnectionTokenException extends Exception {
    public ConnectionTokenException(String message) { super(message); }

    public ConnectionTokenException(String message, Throwable cause) { super(message, cause); }
}
