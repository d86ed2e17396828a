/*
 * Builds a DefaultOfflinePaymentService for Dagger from six providers: a Moshi JSON instance, an
 * OkHttp client, a base URL provider, an offline config helper, an offline health logger and a
 * trace logger. create only stores the providers and resolves none of them. get() pulls one value
 * from each provider, in constructor argument order, and hands them to newInstance, which calls
 * the service constructor directly.
 */
package com.stripe.offlinemode.forwarding;

import com.squareup.moshi.Moshi;
import com.stripe.core.logging.HealthLogger;
import com.stripe.core.logging.TraceLogger;
import com.stripe.core.restclient.RestClient;
import com.stripe.offlinemode.helpers.OfflineConfigHelper;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.OfflineDomain;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.StageScope;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DefaultOfflinePaymentService_Factory implements Factory<DefaultOfflinePaymentService> {
  private final Provider<Moshi> moshiProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<RestClient.BaseUrlProvider> baseUrlProvider;

  private final Provider<OfflineConfigHelper> offlineConfigHelperProvider;

  /**
   * Typed to the offline health domain, so the service always receives a logger bound to
   * OfflineDomain and StageScope with their builders.
   */
  private final Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, StageScope, StageScope.Builder>> loggerProvider;

  private final Provider<TraceLogger> traceLoggerProvider;

  public DefaultOfflinePaymentService_Factory(Provider<Moshi> moshiProvider,
      Provider<OkHttpClient> clientProvider, Provider<RestClient.BaseUrlProvider> baseUrlProvider,
      Provider<OfflineConfigHelper> offlineConfigHelperProvider,
      Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, StageScope, StageScope.Builder>> loggerProvider,
      Provider<TraceLogger> traceLoggerProvider) {
    this.moshiProvider = moshiProvider;
    this.clientProvider = clientProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.offlineConfigHelperProvider = offlineConfigHelperProvider;
    this.loggerProvider = loggerProvider;
    this.traceLoggerProvider = traceLoggerProvider;
  }

  @Override
  public DefaultOfflinePaymentService get() {
    // Every call resolves all six providers again and builds a new service; this class caches
    // nothing, so any sharing of dependencies depends on the providers that were supplied.
    return newInstance(moshiProvider.get(), clientProvider.get(), baseUrlProvider.get(), offlineConfigHelperProvider.get(), loggerProvider.get(), traceLoggerProvider.get());
  }

  /**
   * Stores the providers unchanged; the argument order matches the constructor and the field order
   * used by get().
   */
  public static DefaultOfflinePaymentService_Factory create(Provider<Moshi> moshiProvider,
      Provider<OkHttpClient> clientProvider, Provider<RestClient.BaseUrlProvider> baseUrlProvider,
      Provider<OfflineConfigHelper> offlineConfigHelperProvider,
      Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, StageScope, StageScope.Builder>> loggerProvider,
      Provider<TraceLogger> traceLoggerProvider) {
    return new DefaultOfflinePaymentService_Factory(moshiProvider, clientProvider, baseUrlProvider, offlineConfigHelperProvider, loggerProvider, traceLoggerProvider);
  }

  /**
   * Lets a caller that already holds the six dependencies build the service without any Provider;
   * arguments go straight to the constructor in the same order.
   */
  public static DefaultOfflinePaymentService newInstance(Moshi moshi, OkHttpClient client,
      RestClient.BaseUrlProvider baseUrlProvider, OfflineConfigHelper offlineConfigHelper,
      HealthLogger<OfflineDomain, OfflineDomain.Builder, StageScope, StageScope.Builder> logger,
      TraceLogger traceLogger) {
    return new DefaultOfflinePaymentService(moshi, client, baseUrlProvider, offlineConfigHelper, logger, traceLogger);
  }
}
