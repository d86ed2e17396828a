/*
 * Builds RemoveHandler objects around a single ReaderController provider. The provider is resolved
 * on each get() call and passed to the constructor through newInstance.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.ReaderController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoveHandler_Factory implements Factory<RemoveHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  public RemoveHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public RemoveHandler get() {
    // Nothing is cached here, so two get() calls yield two distinct RemoveHandler objects.
    return newInstance(readerControllerProvider.get());
  }

  public static RemoveHandler_Factory create(Provider<ReaderController> readerControllerProvider) {
    return new RemoveHandler_Factory(readerControllerProvider);
  }

  public static RemoveHandler newInstance(ReaderController readerController) {
    return new RemoveHandler(readerController);
  }
}
