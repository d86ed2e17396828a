// Stand-in for the card-reader SDK (a reader is a device that can't be had here): a failed reader, network or payment step.
package com.stripe.stripeterminal.external.models;

public class TerminalException extends Exception {
    public final String errorCode, errorMessage;

    public TerminalException(String errorCode, String errorMessage) { super(errorMessage); this.errorCode = errorCode; this.errorMessage = errorMessage; }
}
