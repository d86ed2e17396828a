/*
 * Builds DisconnectHandler objects from one ReaderController provider. Either create or the
 * constructor stores the provider, and each get() resolves it and constructs a new handler through
 * newInstance.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.ReaderController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DisconnectHandler_Factory implements Factory<DisconnectHandler> {
  /**
   * Held unresolved, so a null value here fails only when get() is called, not when the factory is
   * built.
   */
  private final Provider<ReaderController> readerControllerProvider;

  public DisconnectHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public DisconnectHandler get() {
    return newInstance(readerControllerProvider.get());
  }

  public static DisconnectHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    return new DisconnectHandler_Factory(readerControllerProvider);
  }

  public static DisconnectHandler newInstance(ReaderController readerController) {
    return new DisconnectHandler(readerController);
  }
}
