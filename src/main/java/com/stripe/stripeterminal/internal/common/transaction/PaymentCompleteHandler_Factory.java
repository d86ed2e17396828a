/*
 * Creates PaymentCompleteHandler objects from a ReaderStatusListener provider. This handler's only
 * dependency is a status listener, not a controller or a repository. Each get() resolves the
 * provider and constructs a new handler through newInstance.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.status.ReaderStatusListener;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentCompleteHandler_Factory implements Factory<PaymentCompleteHandler> {
  private final Provider<ReaderStatusListener> statusListenerProvider;

  public PaymentCompleteHandler_Factory(Provider<ReaderStatusListener> statusListenerProvider) {
    this.statusListenerProvider = statusListenerProvider;
  }

  @Override
  public PaymentCompleteHandler get() {
    // Whether repeated calls share one listener depends on how the provider is bound. This method
    // caches nothing itself.
    return newInstance(statusListenerProvider.get());
  }

  public static PaymentCompleteHandler_Factory create(
      Provider<ReaderStatusListener> statusListenerProvider) {
    return new PaymentCompleteHandler_Factory(statusListenerProvider);
  }

  public static PaymentCompleteHandler newInstance(ReaderStatusListener statusListener) {
    return new PaymentCompleteHandler(statusListener);
  }
}
