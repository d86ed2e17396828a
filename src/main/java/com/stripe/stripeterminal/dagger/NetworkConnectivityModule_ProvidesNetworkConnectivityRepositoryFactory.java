/*
 * Binds the NetworkConnectivityRepository interface by handing a
 * DefaultNetworkConnectivityRepository to a NetworkConnectivityModule instance and returning what
 * the module gives back. The concrete repository comes from its own provider on each get(), and
 * the module's result is checked for null before it is returned.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.internal.common.connectivity.DefaultNetworkConnectivityRepository;
import com.stripe.stripeterminal.internal.common.connectivity.NetworkConnectivityRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkConnectivityModule_ProvidesNetworkConnectivityRepositoryFactory implements Factory<NetworkConnectivityRepository> {
  private final NetworkConnectivityModule module;

  /**
   * Provides the concrete implementation; code injected through this factory only sees the
   * NetworkConnectivityRepository interface.
   */
  private final Provider<DefaultNetworkConnectivityRepository> defaultNetworkConnectivityRepositoryProvider;

  public NetworkConnectivityModule_ProvidesNetworkConnectivityRepositoryFactory(
      NetworkConnectivityModule module,
      Provider<DefaultNetworkConnectivityRepository> defaultNetworkConnectivityRepositoryProvider) {
    this.module = module;
    this.defaultNetworkConnectivityRepositoryProvider = defaultNetworkConnectivityRepositoryProvider;
  }

  @Override
  public NetworkConnectivityRepository get() {
    // Resolves the concrete repository on every call; whether the same instance comes back each
    // time depends on the provider supplied.
    return providesNetworkConnectivityRepository(module, defaultNetworkConnectivityRepositoryProvider.get());
  }

  public static NetworkConnectivityModule_ProvidesNetworkConnectivityRepositoryFactory create(
      NetworkConnectivityModule module,
      Provider<DefaultNetworkConnectivityRepository> defaultNetworkConnectivityRepositoryProvider) {
    return new NetworkConnectivityModule_ProvidesNetworkConnectivityRepositoryFactory(module, defaultNetworkConnectivityRepositoryProvider);
  }

  public static NetworkConnectivityRepository providesNetworkConnectivityRepository(
      NetworkConnectivityModule instance,
      DefaultNetworkConnectivityRepository defaultNetworkConnectivityRepository) {
    // NullPointerException is thrown if the module returns null for the repository.
    return Preconditions.checkNotNullFromProvides(instance.providesNetworkConnectivityRepository(defaultNetworkConnectivityRepository));
  }
}
