// Stand-in for the card-reader SDK (a reader is a device that can't be had here): a payment intent as the backend holds it.
package com.stripe.stripeterminal.external.models;

public class PaymentIntent {
    public final String id, clientSecret;

    public PaymentIntent(String id, String clientSecret) { this.id = id; this.clientSecret = clientSecret; }
}
