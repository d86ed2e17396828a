/*
 * Exposes an SdkSharedPrefs as the SharedPrefs type by passing it through the stored
 * StorageModule. Every get() resolves the SdkSharedPrefs provider and returns the module's
 * non-null result.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.core.storage.SharedPrefs;
import com.stripe.stripeterminal.internal.common.storage.SdkSharedPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideSharedPrefsFactory implements Factory<SharedPrefs> {
  private final StorageModule module;

  private final Provider<SdkSharedPrefs> sdkSharedPrefsProvider;

  public StorageModule_ProvideSharedPrefsFactory(StorageModule module,
      Provider<SdkSharedPrefs> sdkSharedPrefsProvider) {
    this.module = module;
    this.sdkSharedPrefsProvider = sdkSharedPrefsProvider;
  }

  @Override
  public SharedPrefs get() {
    // The SdkSharedPrefs is resolved on each call; this class does not hold on to the returned
    // SharedPrefs.
    return provideSharedPrefs(module, sdkSharedPrefsProvider.get());
  }

  public static StorageModule_ProvideSharedPrefsFactory create(StorageModule module,
      Provider<SdkSharedPrefs> sdkSharedPrefsProvider) {
    return new StorageModule_ProvideSharedPrefsFactory(module, sdkSharedPrefsProvider);
  }

  public static SharedPrefs provideSharedPrefs(StorageModule instance,
      SdkSharedPrefs sdkSharedPrefs) {
    // A null from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPrefs(sdkSharedPrefs));
  }
}
