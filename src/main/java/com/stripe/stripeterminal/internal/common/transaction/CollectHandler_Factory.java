/*
 * Supplies CollectHandler instances built around a single ReaderController provider. Each get()
 * call resolves the provider again and hands the result to newInstance.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.ReaderController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CollectHandler_Factory implements Factory<CollectHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  public CollectHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public CollectHandler get() {
    return newInstance(readerControllerProvider.get());
  }

  public static CollectHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    return new CollectHandler_Factory(readerControllerProvider);
  }

  /**
   * Skips the provider entirely, so a caller that already holds a ReaderController can build a
   * handler without wrapping it in a Provider.
   */
  public static CollectHandler newInstance(ReaderController readerController) {
    return new CollectHandler(readerController);
  }
}
