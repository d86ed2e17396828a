// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the end of an operation without a result.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.TerminalException;

public interface Callback {
    void onSuccess();
    void onFailure(TerminalException e);
}
