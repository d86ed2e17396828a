/*
 * Supplies SessionHandler objects from one ReaderController provider. Both create and the
 * constructor only store the provider, and get() resolves it and constructs a new handler each
 * time.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.ReaderController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionHandler_Factory implements Factory<SessionHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  public SessionHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public SessionHandler get() {
    return newInstance(readerControllerProvider.get());
  }

  /**
   * Same effect as calling the constructor, offered as a static method for callers that hold only
   * the provider.
   */
  public static SessionHandler_Factory create(Provider<ReaderController> readerControllerProvider) {
    return new SessionHandler_Factory(readerControllerProvider);
  }

  public static SessionHandler newInstance(ReaderController readerController) {
    return new SessionHandler(readerController);
  }
}
