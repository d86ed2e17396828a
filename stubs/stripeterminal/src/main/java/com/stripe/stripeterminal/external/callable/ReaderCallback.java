// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the end of a reader connection.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.TerminalException;

public interface ReaderCallback {
    void onSuccess(Reader reader);
    void onFailure(TerminalException e);
}
