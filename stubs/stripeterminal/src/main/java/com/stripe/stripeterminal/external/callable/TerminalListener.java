// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the process-wide terminal's events.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;

public interface TerminalListener {
    void onUnexpectedReaderDisconnect(Reader reader);
}
