/*
 * Supplies the CoroutineDispatcher for transactions by passing an ExecutorService from its
 * provider to the stored TerminalModule. The dispatcher is built from whatever executor the
 * provider returns at the time get() is called.
 */
package com.stripe.stripeterminal.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class TerminalModule_ProvideTransactionDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final TerminalModule module;

  private final Provider<ExecutorService> executorProvider;

  public TerminalModule_ProvideTransactionDispatcherFactory(TerminalModule module,
      Provider<ExecutorService> executorProvider) {
    this.module = module;
    this.executorProvider = executorProvider;
  }

  @Override
  public CoroutineDispatcher get() {
    // Each call resolves the executor and asks the module again, so this class never reuses a
    // dispatcher it built earlier.
    return provideTransactionDispatcher(module, executorProvider.get());
  }

  public static TerminalModule_ProvideTransactionDispatcherFactory create(TerminalModule module,
      Provider<ExecutorService> executorProvider) {
    return new TerminalModule_ProvideTransactionDispatcherFactory(module, executorProvider);
  }

  public static CoroutineDispatcher provideTransactionDispatcher(TerminalModule instance,
      ExecutorService executor) {
    // NullPointerException is thrown if the module returns no dispatcher for the given executor.
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionDispatcher(executor));
  }
}
