/*
 * Assembles a TransactionStateMachine from nineteen handler providers, one for each handler type
 * the state machine's constructor receives. The constructor and create only store the providers,
 * and nothing is built until get() runs. get() resolves every provider and passes the resulting
 * handlers to newInstance, which calls the TransactionStateMachine constructor. Each handler
 * factory in this package implements Factory, and so Provider, which means any of them can fill
 * the matching slot. One get() call here can therefore cascade into building handlers together
 * with their own controllers, repositories or listeners.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The state machine needs all nineteen handlers at once, so a null or failing provider for any one
 * of them stops the whole machine from being built.
 */
public final class TransactionStateMachine_Factory implements Factory<TransactionStateMachine> {
  /**
   * Each field holds an unresolved provider. The fields are read only in get().
   */
  private final Provider<EmptyHandler> emptyHandlerProvider;

  private final Provider<CheckForUpdateHandler> checkForUpdateHandlerProvider;

  private final Provider<CollectHandler> collectHandlerProvider;

  private final Provider<CollectPaymentPresentHandler> collectPaymentPresentHandlerProvider;

  private final Provider<ConnectHandler> connectHandlerProvider;

  private final Provider<DisconnectHandler> disconnectHandlerProvider;

  private final Provider<DiscoveryHandler> discoveryHandlerProvider;

  private final Provider<InstallUpdatesHandler> installUpdatesHandlerProvider;

  private final Provider<PaymentProcessingHandler> paymentProcessingHandlerProvider;

  private final Provider<PaymentCompleteHandler> paymentCompleteHandlerProvider;

  private final Provider<SessionHandler> sessionHandlerProvider;

  private final Provider<ApplicationSelectionHandler> applicationSelectionHandlerProvider;

  private final Provider<AccountSelectionHandler> accountSelectionHandlerProvider;

  /**
   * Named languageSelectionProvider rather than following its neighbours' pattern. It feeds the
   * languageSelectionHandler parameter of newInstance.
   */
  private final Provider<LanguageSelectionHandler> languageSelectionProvider;

  private final Provider<ReaderInfoHandler> readerInfoHandlerProvider;

  private final Provider<RemoveHandler> removeHandlerProvider;

  private final Provider<ChargeAttemptSummaryHandler> chargeAttemptSummaryHandlerProvider;

  private final Provider<CancelledHandler> cancelledHandlerProvider;

  private final Provider<TippingSelectionHandler> tippingSelectionHandlerProvider;

  /**
   * Each parameter is a Provider of a different handler type, so a misordered call fails to
   * compile rather than wiring one handler into another's slot. The same order is repeated in
   * create and in newInstance.
   */
  public TransactionStateMachine_Factory(Provider<EmptyHandler> emptyHandlerProvider,
      Provider<CheckForUpdateHandler> checkForUpdateHandlerProvider,
      Provider<CollectHandler> collectHandlerProvider,
      Provider<CollectPaymentPresentHandler> collectPaymentPresentHandlerProvider,
      Provider<ConnectHandler> connectHandlerProvider,
      Provider<DisconnectHandler> disconnectHandlerProvider,
      Provider<DiscoveryHandler> discoveryHandlerProvider,
      Provider<InstallUpdatesHandler> installUpdatesHandlerProvider,
      Provider<PaymentProcessingHandler> paymentProcessingHandlerProvider,
      Provider<PaymentCompleteHandler> paymentCompleteHandlerProvider,
      Provider<SessionHandler> sessionHandlerProvider,
      Provider<ApplicationSelectionHandler> applicationSelectionHandlerProvider,
      Provider<AccountSelectionHandler> accountSelectionHandlerProvider,
      Provider<LanguageSelectionHandler> languageSelectionProvider,
      Provider<ReaderInfoHandler> readerInfoHandlerProvider,
      Provider<RemoveHandler> removeHandlerProvider,
      Provider<ChargeAttemptSummaryHandler> chargeAttemptSummaryHandlerProvider,
      Provider<CancelledHandler> cancelledHandlerProvider,
      Provider<TippingSelectionHandler> tippingSelectionHandlerProvider) {
    // The providers are stored without null checks, so a null provider is found only when get()
    // calls it.
    this.emptyHandlerProvider = emptyHandlerProvider;
    this.checkForUpdateHandlerProvider = checkForUpdateHandlerProvider;
    this.collectHandlerProvider = collectHandlerProvider;
    this.collectPaymentPresentHandlerProvider = collectPaymentPresentHandlerProvider;
    this.connectHandlerProvider = connectHandlerProvider;
    this.disconnectHandlerProvider = disconnectHandlerProvider;
    this.discoveryHandlerProvider = discoveryHandlerProvider;
    this.installUpdatesHandlerProvider = installUpdatesHandlerProvider;
    this.paymentProcessingHandlerProvider = paymentProcessingHandlerProvider;
    this.paymentCompleteHandlerProvider = paymentCompleteHandlerProvider;
    this.sessionHandlerProvider = sessionHandlerProvider;
    this.applicationSelectionHandlerProvider = applicationSelectionHandlerProvider;
    this.accountSelectionHandlerProvider = accountSelectionHandlerProvider;
    this.languageSelectionProvider = languageSelectionProvider;
    this.readerInfoHandlerProvider = readerInfoHandlerProvider;
    this.removeHandlerProvider = removeHandlerProvider;
    this.chargeAttemptSummaryHandlerProvider = chargeAttemptSummaryHandlerProvider;
    this.cancelledHandlerProvider = cancelledHandlerProvider;
    this.tippingSelectionHandlerProvider = tippingSelectionHandlerProvider;
  }

  @Override
  public TransactionStateMachine get() {
    // Java evaluates arguments left to right, so the providers are resolved in the listed order,
    // from emptyHandlerProvider to tippingSelectionHandlerProvider. If one throws, the providers
    // after it are never queried and no state machine is created. Each call constructs a new
    // TransactionStateMachine. Whether the handlers inside it are shared across calls depends on
    // each provider's binding, not on this method.
    return newInstance(emptyHandlerProvider.get(), checkForUpdateHandlerProvider.get(), collectHandlerProvider.get(), collectPaymentPresentHandlerProvider.get(), connectHandlerProvider.get(), disconnectHandlerProvider.get(), discoveryHandlerProvider.get(), installUpdatesHandlerProvider.get(), paymentProcessingHandlerProvider.get(), paymentCompleteHandlerProvider.get(), sessionHandlerProvider.get(), applicationSelectionHandlerProvider.get(), accountSelectionHandlerProvider.get(), languageSelectionProvider.get(), readerInfoHandlerProvider.get(), removeHandlerProvider.get(), chargeAttemptSummaryHandlerProvider.get(), cancelledHandlerProvider.get(), tippingSelectionHandlerProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same nineteen parameters in the same order.
   * It creates only the factory, not any handler.
   */
  public static TransactionStateMachine_Factory create(
      Provider<EmptyHandler> emptyHandlerProvider,
      Provider<CheckForUpdateHandler> checkForUpdateHandlerProvider,
      Provider<CollectHandler> collectHandlerProvider,
      Provider<CollectPaymentPresentHandler> collectPaymentPresentHandlerProvider,
      Provider<ConnectHandler> connectHandlerProvider,
      Provider<DisconnectHandler> disconnectHandlerProvider,
      Provider<DiscoveryHandler> discoveryHandlerProvider,
      Provider<InstallUpdatesHandler> installUpdatesHandlerProvider,
      Provider<PaymentProcessingHandler> paymentProcessingHandlerProvider,
      Provider<PaymentCompleteHandler> paymentCompleteHandlerProvider,
      Provider<SessionHandler> sessionHandlerProvider,
      Provider<ApplicationSelectionHandler> applicationSelectionHandlerProvider,
      Provider<AccountSelectionHandler> accountSelectionHandlerProvider,
      Provider<LanguageSelectionHandler> languageSelectionProvider,
      Provider<ReaderInfoHandler> readerInfoHandlerProvider,
      Provider<RemoveHandler> removeHandlerProvider,
      Provider<ChargeAttemptSummaryHandler> chargeAttemptSummaryHandlerProvider,
      Provider<CancelledHandler> cancelledHandlerProvider,
      Provider<TippingSelectionHandler> tippingSelectionHandlerProvider) {
    return new TransactionStateMachine_Factory(emptyHandlerProvider, checkForUpdateHandlerProvider, collectHandlerProvider, collectPaymentPresentHandlerProvider, connectHandlerProvider, disconnectHandlerProvider, discoveryHandlerProvider, installUpdatesHandlerProvider, paymentProcessingHandlerProvider, paymentCompleteHandlerProvider, sessionHandlerProvider, applicationSelectionHandlerProvider, accountSelectionHandlerProvider, languageSelectionProvider, readerInfoHandlerProvider, removeHandlerProvider, chargeAttemptSummaryHandlerProvider, cancelledHandlerProvider, tippingSelectionHandlerProvider);
  }

  /**
   * Takes handlers that are already built, so a state machine can be assembled from hand-made
   * handlers without any providers. Its parameter order matches the TransactionStateMachine
   * constructor call below.
   */
  public static TransactionStateMachine newInstance(EmptyHandler emptyHandler,
      CheckForUpdateHandler checkForUpdateHandler, CollectHandler collectHandler,
      CollectPaymentPresentHandler collectPaymentPresentHandler, ConnectHandler connectHandler,
      DisconnectHandler disconnectHandler, DiscoveryHandler discoveryHandler,
      InstallUpdatesHandler installUpdatesHandler,
      PaymentProcessingHandler paymentProcessingHandler,
      PaymentCompleteHandler paymentCompleteHandler, SessionHandler sessionHandler,
      ApplicationSelectionHandler applicationSelectionHandler,
      AccountSelectionHandler accountSelectionHandler,
      LanguageSelectionHandler languageSelectionHandler, ReaderInfoHandler readerInfoHandler,
      RemoveHandler removeHandler, ChargeAttemptSummaryHandler chargeAttemptSummaryHandler,
      CancelledHandler cancelledHandler, TippingSelectionHandler tippingSelectionHandler) {
    // Passes the handler references through unchanged and in parameter order. No handler is
    // checked or reused here.
    return new TransactionStateMachine(emptyHandler, checkForUpdateHandler, collectHandler, collectPaymentPresentHandler, connectHandler, disconnectHandler, discoveryHandler, installUpdatesHandler, paymentProcessingHandler, paymentCompleteHandler, sessionHandler, applicationSelectionHandler, accountSelectionHandler, languageSelectionHandler, readerInfoHandler, removeHandler, chargeAttemptSummaryHandler, cancelledHandler, tippingSelectionHandler);
  }
}
