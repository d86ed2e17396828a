/*
 * Produces CollectPaymentPresentHandler objects from one ReaderController provider. Factory
 * extends Provider, so an instance of this class can be passed to the state machine factory as its
 * collectPaymentPresentHandlerProvider.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.ReaderController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CollectPaymentPresentHandler_Factory implements Factory<CollectPaymentPresentHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  public CollectPaymentPresentHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public CollectPaymentPresentHandler get() {
    // The provider is looked up on every call rather than once in the constructor, and newInstance
    // always calls new, so each get() returns a new handler.
    return newInstance(readerControllerProvider.get());
  }

  public static CollectPaymentPresentHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    return new CollectPaymentPresentHandler_Factory(readerControllerProvider);
  }

  public static CollectPaymentPresentHandler newInstance(ReaderController readerController) {
    return new CollectPaymentPresentHandler(readerController);
  }
}
