/*
 * Supplies the DeviceControllerWrapper binding by delegating to the BbposImplementationModule
 * singleton. It passes the Provider itself rather than a resolved wrapper, so the module decides
 * whether and when a wrapper is actually obtained.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BbposImplementationModule_ProvideBbposSdkImplementationFactory implements Factory<DeviceControllerWrapper> {
  private final Provider<DeviceControllerWrapper> wrapperProvider;

  public BbposImplementationModule_ProvideBbposSdkImplementationFactory(
      Provider<DeviceControllerWrapper> wrapperProvider) {
    this.wrapperProvider = wrapperProvider;
  }

  @Override
  public DeviceControllerWrapper get() {
    // wrapperProvider.get() is deliberately not called here; the module receives the Provider
    // unresolved.
    return provideBbposSdkImplementation(wrapperProvider);
  }

  public static BbposImplementationModule_ProvideBbposSdkImplementationFactory create(
      Provider<DeviceControllerWrapper> wrapperProvider) {
    return new BbposImplementationModule_ProvideBbposSdkImplementationFactory(wrapperProvider);
  }

  public static DeviceControllerWrapper provideBbposSdkImplementation(
      Provider<DeviceControllerWrapper> wrapper) {
    // A null result from the module raises NullPointerException here, so get() never returns null.
    return Preconditions.checkNotNullFromProvides(BbposImplementationModule.INSTANCE.provideBbposSdkImplementation(wrapper));
  }
}
