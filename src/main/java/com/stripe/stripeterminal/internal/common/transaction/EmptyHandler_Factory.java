/*
 * Supplies EmptyHandler objects, which depend on a TransactionRepository rather than a reader
 * controller. Each get() resolves the repository provider and passes the result to newInstance.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.transaction.TransactionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmptyHandler_Factory implements Factory<EmptyHandler> {
  private final Provider<TransactionRepository> transactionRepositoryProvider;

  public EmptyHandler_Factory(Provider<TransactionRepository> transactionRepositoryProvider) {
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  @Override
  public EmptyHandler get() {
    return newInstance(transactionRepositoryProvider.get());
  }

  public static EmptyHandler_Factory create(
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new EmptyHandler_Factory(transactionRepositoryProvider);
  }

  /**
   * Direct way to construct the handler without the provider, for a caller that already holds a
   * TransactionRepository instance.
   */
  public static EmptyHandler newInstance(TransactionRepository transactionRepository) {
    return new EmptyHandler(transactionRepository);
  }
}
