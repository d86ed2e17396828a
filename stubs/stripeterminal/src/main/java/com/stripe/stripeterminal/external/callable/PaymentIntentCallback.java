// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the end of a payment-intent step.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.TerminalException;

public interface PaymentIntentCallback {
    void onSuccess(PaymentIntent paymentIntent);
    void onFailure(TerminalException e);
}
