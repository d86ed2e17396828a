// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the handle of a running operation.
package com.stripe.stripeterminal.external.callable;

public interface Cancelable {
    /** Stops the operation; the callback hears when that is done. */
    void cancel(Callback callback);
}
