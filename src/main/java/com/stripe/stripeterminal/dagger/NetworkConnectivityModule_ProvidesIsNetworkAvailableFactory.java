/*
 * Supplies a single Boolean telling whether the network is available, as reported by a
 * NetworkConnectivityModule instance given a NetworkConnectivityRepository. The answer is read
 * once per get() call and does not change afterwards.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.internal.common.connectivity.NetworkConnectivityRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkConnectivityModule_ProvidesIsNetworkAvailableFactory implements Factory<Boolean> {
  private final NetworkConnectivityModule module;

  private final Provider<NetworkConnectivityRepository> networkConnectivityRepositoryProvider;

  public NetworkConnectivityModule_ProvidesIsNetworkAvailableFactory(
      NetworkConnectivityModule module,
      Provider<NetworkConnectivityRepository> networkConnectivityRepositoryProvider) {
    this.module = module;
    this.networkConnectivityRepositoryProvider = networkConnectivityRepositoryProvider;
  }

  @Override
  public Boolean get() {
    // The primitive boolean from the static helper is boxed to Boolean; this class keeps no
    // answer, so each call asks the module again.
    return providesIsNetworkAvailable(module, networkConnectivityRepositoryProvider.get());
  }

  public static NetworkConnectivityModule_ProvidesIsNetworkAvailableFactory create(
      NetworkConnectivityModule module,
      Provider<NetworkConnectivityRepository> networkConnectivityRepositoryProvider) {
    return new NetworkConnectivityModule_ProvidesIsNetworkAvailableFactory(module, networkConnectivityRepositoryProvider);
  }

  public static boolean providesIsNetworkAvailable(NetworkConnectivityModule instance,
      NetworkConnectivityRepository networkConnectivityRepository) {
    // The result is returned as a primitive boolean, so this helper makes no
    // checkNotNullFromProvides call, and a caller holding the value keeps the answer from the
    // moment of the call.
    return instance.providesIsNetworkAvailable(networkConnectivityRepository);
  }
}
