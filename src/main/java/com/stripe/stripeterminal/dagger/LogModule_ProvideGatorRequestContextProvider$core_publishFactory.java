/*
 * Produces the CrpcRequestContextProvider for Gator requests from the same three inputs as the
 * client logger binding: an RPC session token provider, application information and the terminal
 * status manager. Each get() resolves them and asks the LogModule singleton to combine them, so
 * this binding and the client logger one remain separate objects built by different module
 * methods.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.core.crpcclient.CrpcClient;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager;
import com.stripe.stripeterminal.internal.common.appinfo.ApplicationInformation;
import com.stripe.stripeterminal.internal.common.crpc.RpcSessionTokenProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LogModule_ProvideGatorRequestContextProvider$core_publishFactory implements Factory<CrpcClient.CrpcRequestContextProvider> {
  private final Provider<RpcSessionTokenProvider> rpcSessionTokenProvider;

  private final Provider<ApplicationInformation> appInfoProvider;

  private final Provider<TerminalStatusManager> terminalStatusManagerProvider;

  public LogModule_ProvideGatorRequestContextProvider$core_publishFactory(
      Provider<RpcSessionTokenProvider> rpcSessionTokenProvider,
      Provider<ApplicationInformation> appInfoProvider,
      Provider<TerminalStatusManager> terminalStatusManagerProvider) {
    this.rpcSessionTokenProvider = rpcSessionTokenProvider;
    this.appInfoProvider = appInfoProvider;
    this.terminalStatusManagerProvider = terminalStatusManagerProvider;
  }

  @Override
  public CrpcClient.CrpcRequestContextProvider get() {
    // All three dependencies are resolved before the module is called; a failing provider aborts
    // the call with no partial result.
    return provideGatorRequestContextProvider$core_publish(rpcSessionTokenProvider.get(), appInfoProvider.get(), terminalStatusManagerProvider.get());
  }

  public static LogModule_ProvideGatorRequestContextProvider$core_publishFactory create(
      Provider<RpcSessionTokenProvider> rpcSessionTokenProvider,
      Provider<ApplicationInformation> appInfoProvider,
      Provider<TerminalStatusManager> terminalStatusManagerProvider) {
    return new LogModule_ProvideGatorRequestContextProvider$core_publishFactory(rpcSessionTokenProvider, appInfoProvider, terminalStatusManagerProvider);
  }

  public static CrpcClient.CrpcRequestContextProvider provideGatorRequestContextProvider$core_publish(
      RpcSessionTokenProvider rpcSessionTokenProvider, ApplicationInformation appInfo,
      TerminalStatusManager terminalStatusManager) {
    // A null from the module raises NullPointerException here rather than reaching the Gator
    // client.
    return Preconditions.checkNotNullFromProvides(LogModule.INSTANCE.provideGatorRequestContextProvider$core_publish(rpcSessionTokenProvider, appInfo, terminalStatusManager));
  }
}
