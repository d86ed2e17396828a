// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the answer of the app's token provider.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ConnectionTokenException;

public interface ConnectionTokenCallback {
    void onSuccess(String token);
    void onFailure(ConnectionTokenException e);
}
