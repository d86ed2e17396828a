/*
 * Bridges the SDK's public reader calls to a card reader through reactive listeners, and runs each
 * call as one operation object held in operationInProgress. A public method such as
 * collectPaymentMethod or installUpdate builds an operation and installs it with
 * setOperationInProgress. The operation's execute starts work on TransactionManager,
 * ConnectionManager or UpdateManager and returns through get(). The RxJava subscriptions made in
 * init observe reader events on the transaction scheduler and complete that operation with set or
 * setException. Every state change goes to TransactionStateMachine through the synchronized
 * update, and init must run before any operation so that those subscriptions exist.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.bbpos.hardware.BbposTransactionListener
import com.stripe.core.bbpos.hardware.DeviceListenerRegistry
import com.stripe.core.currency.Amount
import com.stripe.core.dagger.Transaction
import com.stripe.core.featureflag.FeatureFlagsRepository
import com.stripe.core.hardware.Optional
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.hardware.emv.TransactionResult
import com.stripe.core.hardware.emv.TransactionType
import com.stripe.core.hardware.magstripe.MagStripeReadSuccess
import com.stripe.core.hardware.reactive.emv.MerchantNameData
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener
import com.stripe.core.hardware.reactive.emv.ReactiveEmvTransactionListener
import com.stripe.core.hardware.reactive.magstripe.ReactiveMagstripeTransactionListener
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener
import com.stripe.core.hardware.status.BatteryState
import com.stripe.core.hardware.status.CancellationType
import com.stripe.core.hardware.status.DisconnectCause
import com.stripe.core.hardware.status.ReaderDisplayMessage
import com.stripe.core.hardware.status.ReaderEvent
import com.stripe.core.hardware.status.ReaderInfo
import com.stripe.core.hardware.updates.ReaderUpdateController
import com.stripe.core.hardware.updates.ReaderUpdateException
import com.stripe.core.readerconnection.ConnectionManager
import com.stripe.core.readerupdate.UpdateClient
import com.stripe.core.readerupdate.UpdateInstaller
import com.stripe.core.readerupdate.UpdateManager
import com.stripe.core.stripeterminal.log.Log
import com.stripe.core.transaction.ChargeAttempt
import com.stripe.core.transaction.CollectiblePayment
import com.stripe.core.transaction.Settings
import com.stripe.core.transaction.SettingsRepository
import com.stripe.core.transaction.TransactionManager
import com.stripe.proto.terminal.terminal.pub.message.config.TippingConfigPb
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.DeviceType
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.Location
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.PaymentMethodCollectionType
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.extensions.DeviceTypeExtensions
import com.stripe.stripeterminal.internal.common.makers.PaymentMethodDataMaker
import com.stripe.stripeterminal.internal.common.makers.ReaderDisplayMessageMaker
import com.stripe.stripeterminal.internal.common.makers.ReaderEventMaker
import com.stripe.stripeterminal.internal.common.makers.ReaderSoftwareUpdateMaker
import com.stripe.stripeterminal.internal.common.makers.TerminalExceptionMaker
import com.stripe.stripeterminal.internal.common.resourcerepository.ResourceRepository
import com.stripe.stripeterminal.internal.common.tokenrepositories.SessionTokenRepository
import com.stripe.stripeterminal.internal.common.transaction.TransactionStateMachine
import com.stripe.stripeterminal.internal.models.PaymentMethodData

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.NotImplementedError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

/**
 * Shared base for the legacy reader adapters. Every listener callback is observed on the injected
 * transaction scheduler. Most callbacks act only when operationInProgress has the operation type
 * they expect; otherwise they drop the event or log a warning.
 */
@Suppress("LargeClass")
internal abstract class BbposAdapterLegacy(
    private val updateClient: UpdateClient,
    private val sessionTokenRepository: SessionTokenRepository,
    @Transaction private val scheduler: Scheduler,
    @Transaction private val dispatcher: CoroutineDispatcher,
    val connectionManager: ConnectionManager,
    private val transactionManager: TransactionManager,
    private val updateManager: UpdateManager,
    private val configListener: ReactiveConfigurationListener,
    private val emvTransactionListener: ReactiveEmvTransactionListener,
    private val magstripeTransactionListener: ReactiveMagstripeTransactionListener,
    internal val readerStatusListener: ReactiveReaderStatusListener,
    internal val updateListener: ReactiveReaderUpdateListener,
    private val updateInstaller: UpdateInstaller,
    private val statusManager: TerminalStatusManager,
    private val transactionStateMachine: TransactionStateMachine,
    private val settingsRepository: SettingsRepository,
    private val featureFlagsRepository: FeatureFlagsRepository,
    val readerUpdateController: ReaderUpdateController,
    val readerInfoController: ReaderInfoController,
    private val resourceRepository: ResourceRepository,
    private val deviceListener: BbposTransactionListener,
    private val deviceListenerRegistry: DeviceListenerRegistry,
    logger: Log,
) : ProxiedAdapter(logger) {

    /**
     * Bluetooth auto-reconnect limits taken from the downloaded config in
     * CheckForUpdateOperation.onReturnCurrentVersion. The value is null until that step runs, or
     * when the config has no auto-reconnect section.
     */
    protected var btReconnectionMaxAttempts: Int? = null

    /**
     * Timeout limit in seconds, set in the same step and null under the same conditions as the
     * attempt count.
     */
    protected var btReconnectionMaxTimeoutInSeconds: Int? = null

    /**
     * Pending delayed refresh scheduled by the device-busy handler, checked there so that repeated
     * busy events collapse into one refresh.
     */
    private var deviceBusyDisposable: Disposable? = null
    /**
     * Kept apart from the composite so that removeReaderDisconnectHandler can take out this one
     * subscription without clearing the others.
     */
    private var readerDisconnectSubscription: Disposable? = null

    /**
     * Callback handed in by onConnectReader; it stays null when the caller gave none.
     */
    protected var requestReconnection: (() -> Unit)? = null

    /**
     * Holds every listener subscription. dispose clears it, and so does the start of init.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Stop callback given to requestReaderBatteryInfo. It is a no-op until then, and it runs both
     * in onDisconnect and at the start of a disconnect operation.
     */
    private var endBatteryInfoPolling: () -> Unit = {}

    /**
     * Reads and writes go straight through to SettingsRepository, so no copy is cached in the
     * adapter.
     */
    protected var settings: Settings
        get() = settingsRepository.settings
        set(value) {
            settingsRepository.settings = value
        }

    override fun init() {
        // Clearing first lets init run again without doubling every subscription or leaving the
        // device listener registered twice.
        dispose()

        deviceListenerRegistry.registerListener(deviceListener)

        // Registration order: configuration, magstripe, EMV and status streams, then the
        // disconnect handler, update listener and installer, and finally the card status
        // pass-through.
        register(configListener)
        register(magstripeTransactionListener)
        register(emvTransactionListener)
        register(readerStatusListener)
        // Registered through its own method so that subclasses can remove it with
        // removeReaderDisconnectHandler and add it back later.
        registerReaderDisconnectHandler()
        register(updateListener)
        register(updateInstaller)
        // A second card status subscription that only pushes the status to the state machine. The
        // subscription in the EMV register also passes each status through the transaction manager
        // first.
        listenToApplicationStateChanges(emvTransactionListener)
    }

    override fun dispose() {
        // clear disposes the subscriptions but leaves the composite usable, unlike
        // CompositeDisposable.dispose, so a later init can add to it again.
        compositeDisposable.clear()
        deviceListenerRegistry.unregisterListener(deviceListener)
    }

    /**
     * A null attempt is ignored. Otherwise the attempt is stored and published. Once the stored
     * state holds a CompletedAttempt, the transaction is ended and the state is pushed again with
     * NO_CARD.
     */
    override fun onChargeAttemptChanged(chargeAttempt: ChargeAttempt?) {
        chargeAttempt?.let {
            transactionManager.updateChargeAttempt(it)
            update()
            if (transactionManager.state?.chargeAttempt is ChargeAttempt.CompletedAttempt) {
                transactionManager.endTransaction()
                update(CardStatus.NO_CARD)
            }
        }
    }

    /**
     * Only a card read, either a payment method collection or a reusable card read, can be
     * cancelled here; any other current operation makes this a no-op. startCancel ends the
     * transaction at once. The reader's cancellation or transaction result later completes the
     * operation.
     */
    override fun cancelCollectPaymentMethod() {
        (operationInProgress as? CardReadOperation)?.startCancel()
    }

    override fun cancelReconnectReader() {
        // A reconnect in progress is cancelled directly. With NullOperation current, the class is
        // recorded through setOperationToCancel. With any other operation current, the call only
        // logs a warning.
        @Suppress("EXPERIMENTAL_ANNOTATION_WITH_WRONG_TARGET")
        when (operationInProgress) {
            is ReconnectReaderOperation -> (operationInProgress as ReconnectReaderOperation).cancel()
            is NullOperation -> setOperationToCancel(ReconnectReaderOperation::class.java)
            else -> logUnexpectedOperationInProgressWarning(ReconnectReaderOperation::class.java)
        }
    }

    override fun cancelDiscoverReaders(cancelSilently: Boolean) {
        // Same dispatch as cancelReconnectReader, with cancelSilently passed on to the discovery
        // operation.
        @Suppress("EXPERIMENTAL_ANNOTATION_WITH_WRONG_TARGET")
        when (operationInProgress) {
            is DiscoverReadersOperation ->
                (operationInProgress as DiscoverReadersOperation).cancel(
                    cancelSilently,
                )
            is NullOperation -> setOperationToCancel(DiscoverReadersOperation::class.java)
            else -> logUnexpectedOperationInProgressWarning(DiscoverReadersOperation::class.java)
        }
    }

    override fun cancelInstallUpdate() {
        // Starting the cancel only ends the update manager operation. The installer's cancelled
        // event then calls completeCancel, which fails the operation with CANCELED.
        @Suppress("EXPERIMENTAL_ANNOTATION_WITH_WRONG_TARGET")
        when (operationInProgress) {
            is InstallUpdateOperation ->
                (operationInProgress as InstallUpdateOperation).startCancel()
            is NullOperation -> setOperationToCancel(InstallUpdateOperation::class.java)
            else -> logUnexpectedOperationInProgressWarning(InstallUpdateOperation::class.java)
        }
    }

    override fun checkForUpdate(failSilently: Boolean): ReaderSoftwareUpdate {
        logger.d("checkForUpdate")
        // The check finishes when the reader reports its settings. The 9F4E handler in the
        // configuration register calls onReturnCurrentVersion, which sets the result.
        setOperationInProgress(CheckForUpdateOperation(failSilently))
        return (operationInProgress as CheckForUpdateOperation).execute()
    }

    override fun collectPaymentMethod(
        paymentMethodCollectionType: PaymentMethodCollectionType
    ): PaymentMethodData {
        logger.d(
            "collectPaymentMethod",
            "amount",
            paymentMethodCollectionType.amount.toString(),
            "type",
            paymentMethodCollectionType.toString()
        )
        // Each public method relies on setOperationInProgress making the new object current, so
        // the cast after it matches the operation just built.
        setOperationInProgress(CollectPaymentMethodOperation(paymentMethodCollectionType))
        return (operationInProgress as CollectPaymentMethodOperation).execute()
    }

    override fun collectiblePayment(): CollectiblePayment {
        // A missing collectible payment is reported as CARD_REMOVED.
        return transactionManager.collectiblePayment()
            ?: throw TerminalException(
                TerminalException.TerminalErrorCode.CARD_REMOVED,
                "Failed to retrieve payment method data"
            )
    }

    override fun onConnectReader(
        reader: Reader,
        connectionConfiguration: ConnectionConfiguration,
        requestReconnection: (() -> Unit)?,
    ): Reader {
        // Stored before the connect operation runs, so the callback is in place for the whole
        // connection.
        this.requestReconnection = requestReconnection

        // Status moves to connecting before the operation starts. The operation is completed
        // through onConnectDevice and onReportReaderInfo from the status listener.
        statusManager.connecting(reader)

        setOperationInProgress(makeConnectReaderOperation(reader))
        return (operationInProgress as ConnectReaderOperation).execute()
    }

    override fun reconnectReader(reader: Reader, cancelReconnect: Cancelable): Reader {
        logger.d("reconnectReader")
        // cancelReconnect goes to the status manager for the duration of the reconnect.
        // cancelReconnectReader reaches the operation directly.
        statusManager.startReconnecting(cancelReconnect)

        setOperationInProgress(makeReconnectReaderOperation(reader))
        return (operationInProgress as ReconnectReaderOperation).execute()
    }

    override fun disconnectReader() {
        // Runs only with a connected reader that the subclass can turn into a hardware reader. The
        // operation completes when the disconnect handler sees a disconnect while this operation
        // is current.
        statusManager.connectedReader
            ?.let { makeHardwareReader(it) }
            ?.also {
                logger.d("disconnectReader")
                setOperationInProgress(DisconnectReaderOperation(it))
                operationInProgress.execute()?.let { return }
            }

        logger.w("skipping disconnectReader")
    }

    override fun discoverReaders(config: DiscoveryConfiguration, listener: DiscoveryListener) {
        logger.d("discoverReaders")
        setOperationInProgress(makeDiscoverReadersOperation(config, listener))
        // Discovered readers arrive through the readerDiscoveryObservable handler, which forwards
        // them to this operation.
        operationInProgress.execute()
    }

    override fun handleAuthResponse(tlvBlob: String): Deferred<TransactionResult> {
        // Only exceptions thrown while starting the call are mapped. A failure inside the returned
        // Deferred reaches whoever awaits it unchanged.
        return try {
            transactionManager.handleAuthResponse(tlvBlob)
        } catch (e: IllegalStateException) {
            // IllegalStateException is reported as UNEXPECTED_OPERATION, with a message saying
            // that no payment manager exists.
            throw TerminalException(
                TerminalException.TerminalErrorCode.UNEXPECTED_OPERATION,
                "Payment manager does not exist"
            )
        } catch (e: NotImplementedError) {
            // NotImplementedError becomes UNSUPPORTED_OPERATION for this reader.
            throw TerminalException(
                TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
                "Not implemented for this reader"
            )
        }
    }

    override fun installUpdate(update: ReaderSoftwareUpdate) {
        logger.d("installUpdate")
        setOperationInProgress(InstallUpdateOperation(update))
        // Progress, completion, cancellation and failures come back through the UpdateInstaller
        // subscriptions and the update listener.
        operationInProgress.execute()
    }

    override fun readReusableCard(): PaymentMethodData {
        logger.d("readReusableCard")
        // Completes the same way as a payment method collection: with magstripe or EMV data from
        // the listeners, or with a cancellation or failure.
        setOperationInProgress(ReadReusableCardOperation())
        return (operationInProgress as ReadReusableCardOperation).execute()
    }

    override fun startSession(reader: Reader) {
        logger.d("startSession")
        // Completes once the status listener reports a connect for the paired hardware reader.
        setOperationInProgress(StartSessionOperation(reader))
        operationInProgress.execute()
    }

    override fun requestReaderBatteryInfo(endPolling: () -> Unit): ReaderBatteryInfo {
        logger.d("requestReaderBatteryInfo")
        // The stop callback is kept on the adapter, so a disconnect can end polling even after
        // this operation is no longer current.
        endBatteryInfoPolling = endPolling
        setOperationInProgress(RequestReaderBatteryInfoOperation())
        return (operationInProgress as RequestReaderBatteryInfoOperation).execute()
    }

    private fun listenToApplicationStateChanges(
        readerListener: ReactiveEmvTransactionListener
    ) {
        compositeDisposable.addAll(
            readerListener.cardStatusObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        update(it)
                    },
                    this::onUnexpectedFailure
                )
        )
    }

    /**
     * Watches reader settings only to finish a pending update check. Settings without the tag,
     * with a value that is not a String, or arriving while any other operation is current are
     * ignored.
     */
    private fun register(configListener: ReactiveConfigurationListener) {
        compositeDisposable.addAll(
            configListener.readerSettingsObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        // EMV tag 9F4E carries the merchant name data holding the current version
                        it["9F4E"]?.let { version ->
                            if (operationInProgress is CheckForUpdateOperation &&
                                version is String
                            ) {
                                // Parsing happens on the scheduler thread; onReturnCurrentVersion
                                // then schedules the config download as a separate task.
                                val merchantNameData = MerchantNameData.parseMerchantName(version)
                                (operationInProgress as CheckForUpdateOperation)
                                    .onReturnCurrentVersion(merchantNameData)
                            }
                        }
                    },
                    this::onUnexpectedFailure
                )
        )
    }

    /**
     * Every magstripe result goes to the transaction manager, but only a success also becomes
     * payment method data for the current card read.
     */
    private fun register(readerListener: ReactiveMagstripeTransactionListener) {
        readerListener.magStripeReadResultObservable.observeOn(scheduler)
            .subscribe(
                {
                    transactionManager.handleMagstripeRead(it)

                    if (it is MagStripeReadSuccess) {
                        // The fallback reason from the current transaction state, possibly null,
                        // is attached to the magstripe data.
                        val paymentMethodData = PaymentMethodDataMaker.newMsrData(
                            it,
                            transactionManager.state?.fallbackReason
                        )
                        (operationInProgress as? CardReadOperation)
                            ?.setPaymentMethodData(paymentMethodData)
                    }

                    // The state is pushed after every read result, successful or not, with the
                    // default NO_CARD status.
                    update()
                },
                this::onUnexpectedFailure
            )
            .addTo(compositeDisposable)
    }

    /**
     * Four EMV streams: authorization requests, confirmation requests, card status and transaction
     * results. Each is handled in the transaction manager and then pushed to the state machine.
     */
    private fun register(readerListener: ReactiveEmvTransactionListener) {
        compositeDisposable.addAll(
            readerListener.authRequestObservable
                .observeOn(scheduler)
                .subscribe(
                    { authRequest ->
                        transactionManager.handleAuthRequest(authRequest)
                        // The auth request's TLV blob becomes the card read's result, so a payment
                        // method collection completes as soon as the reader asks for
                        // authorization.
                        val paymentMethodData = PaymentMethodDataMaker.newEmvData(authRequest.tlvBlob)
                        (operationInProgress as? CardReadOperation)?.setPaymentMethodData(
                            paymentMethodData
                        )
                        update()
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.confirmationRequestObservable
                .observeOn(scheduler)
                .subscribe(
                    { confirmation ->
                        when (confirmation) {
                            is Optional.Present -> {
                                transactionManager.handleConfirmationRequest(confirmation.value)
                            }
                            is Optional.Absent -> {
                                // An absent confirmation clears any pending confirmation request.
                                transactionManager.clearConfirmationRequest()
                            }
                        }
                        // Pushes with the listener's current card status rather than the default
                        // NO_CARD.
                        update(emvTransactionListener.cardStatus())
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.cardStatusObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? CardReadOperation)?.let { op ->
                            if (it == CardStatus.CARD_PROCESSING) {
                                // Marking processing keeps a later REMOVE_CARD prompt from failing
                                // the read as a card left in the reader.
                                op.onCardProcessing()
                            }
                        }

                        transactionManager.handleCardStatus(it)
                        update(it)
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.transactionResultObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? CardReadOperation)?.run {
                            // CANCELED always completes the cancel. DECLINED or TERMINATED count
                            // as a cancel only after startCancel has run. Any other result leaves
                            // the operation alone.
                            when (it.result) {
                                TransactionResult.Result.CANCELED -> {
                                    completeCancel(CancellationType.CANCEL_DURING_OPERATION)
                                }
                                TransactionResult.Result.DECLINED,
                                TransactionResult.Result.TERMINATED -> {
                                    if (isCancelled()) {
                                        completeCancel(CancellationType.CANCEL_DURING_OPERATION)
                                    }
                                }
                                else -> {
                                    // Do nothing
                                }
                            }
                        }

                        // The transaction manager sees every result, after the cancel handling
                        // above.
                        transactionManager.handleTransactionResult(it)

                        update()
                    },
                    this::onUnexpectedFailure
                )
        )
    }

    protected fun registerReaderDisconnectHandler() {
        // A disconnect finishes a current DisconnectReaderOperation. During an
        // InstallUpdateOperation it is not routed anywhere. With any other current operation,
        // including NullOperation, it goes to onDisconnect with its cause.
        readerDisconnectSubscription = readerStatusListener.readerDisconnectObservable
            .observeOn(scheduler)
            .subscribe(
                {
                    when (operationInProgress) {
                        is DisconnectReaderOperation ->
                            (operationInProgress as DisconnectReaderOperation).onDisconnect()
                        !is InstallUpdateOperation -> {
                            onDisconnect(it)
                        }
                    }
                },
                this::onUnexpectedFailure
            )
            .also {
                // Also added to the composite, so dispose ends this subscription along with the
                // rest.
                compositeDisposable.add(it)
            }
    }

    /**
     * Removing from a CompositeDisposable also disposes the subscription. Nothing happens if the
     * handler was never registered.
     */
    protected fun removeReaderDisconnectHandler() {
        readerDisconnectSubscription?.also {
            compositeDisposable.remove(it)
        }
    }

    /**
     * Routes each reader status stream to the current operation of the matching type or to the
     * status manager. A reader cancellation goes to a current payment method collection first, and
     * otherwise to a reusable card read.
     */
    private fun register(readerListener: ReactiveReaderStatusListener) {
        compositeDisposable.addAll(
            readerListener.readerDisplayMessageObservable
                .observeOn(scheduler)
                .subscribe(
                    { readerDisplayMessage ->
                        if (readerDisplayMessage == ReaderDisplayMessage.REMOVE_CARD) {
                            // A REMOVE_CARD prompt pushes CARD_IDLE whatever the current operation
                            // is.
                            update(CardStatus.CARD_IDLE)
                        }
                        (operationInProgress as? CardReadOperation)?.let {
                            // Messages the maker cannot translate come back as null and are not
                            // forwarded.
                            ReaderDisplayMessageMaker.fromCoreObject(readerDisplayMessage)?.let { message ->
                                it.onRequestDisplayReaderMessage(
                                    message
                                )
                            }
                        }
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerEventObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        // Events the maker cannot translate are dropped in the same way.
                        ReaderEventMaker.fromCoreObject(it)?.let { event ->
                            statusManager.reportReaderEvent(
                                event
                            )
                        }
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.applicationSelectionRequestObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? CardReadOperation)?.onApplicationSelectionRequested()
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.accountTypeSelectionRequestObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? CardReadOperation)?.onAccountTypeSelectionRequested()
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerConfigurationObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? CardReadOperation)?.run {
                            // Each reported reader type is translated into the public input
                            // options. The call also sets waitingForInput, which suppresses the
                            // card-left failure.
                            onRequestReaderInput(
                                ReaderInputOptions(
                                    it.map {
                                            readerType ->
                                        translateReaderType(readerType)
                                    }
                                )
                            )
                        }
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerConnectObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? ConnectReaderOperation)?.onConnectDevice(
                            it
                        )
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerInfoObservable
                .observeOn(scheduler)
                .subscribe(
                    { reader ->
                        val shouldIgnoreListener = this is BbposUsbAdapterLegacy &&
                            operationInProgress is DiscoverReadersOperation

                        // Reader info is dropped while a BbposUsbAdapterLegacy instance is
                        // discovering. Otherwise it must reach a connect or reconnect operation,
                        // or a warning is logged.
                        if (!shouldIgnoreListener) {
                            (operationInProgress as? ConnectReaderOperation)?.onReportReaderInfo(
                                reader
                            ) ?: logUnexpectedOperationInProgressWarning(
                                ConnectReaderOperation::class.java
                            )
                        }
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerDiscoveryObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? DiscoverReadersOperation)?.onUpdateDiscoveredReaders(
                            it
                        ) ?: logUnexpectedOperationInProgressWarning(
                            DiscoverReadersOperation::class.java
                        )
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerLowBatteryObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        // Low battery is reported whatever the current operation is.
                        statusManager.reportLowBatteryWarning()
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerDeviceBusyObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        // A refresh is scheduled only when none exists yet or the last one reports
                        // disposed. A burst of busy events inside the one-second delay therefore
                        // produces a single update.
                        if (deviceBusyDisposable?.isDisposed != false) {
                            deviceBusyDisposable = scheduler.scheduleDirect({
                                // The scheduled runnable has no error consumer, so failures are
                                // sent to onUnexpectedFailure by hand.
                                try {
                                    update()
                                } catch (e: Exception) {
                                    onUnexpectedFailure(e)
                                }
                            }, 1, TimeUnit.SECONDS)
                        }
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerExceptionObservable
                .observeOn(scheduler)
                .subscribe(
                    this::onUnexpectedFailure,
                    this::onUnexpectedFailure
                ),
            readerListener.readerCancellationObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? CollectPaymentMethodOperation)?.completeCancel(it)
                            ?: (operationInProgress as? ReadReusableCardOperation)?.completeCancel(
                                it
                            )
                    },
                    this::onUnexpectedFailure
                ),
            readerListener.readerTipSelectionResultObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        // The tip selection result is folded into the transaction before the state
                        // push.
                        logger.i("Tip result: $it")
                        transactionManager.updateWithTipResult(it)
                        update()
                    },
                    this::onUnexpectedFailure
                )
        )
    }

    /**
     * The base behaviour only stops battery polling; subclasses can override it and receive the
     * cause.
     */
    protected open fun onDisconnect(disconnectCause: DisconnectCause) {
        endBatteryInfoPolling()
    }

    /**
     * Update-listener exceptions fail a current check or install. An install whose cancel has
     * started is skipped, because its end comes from the installer's cancelled event.
     */
    private fun register(listener: ReactiveReaderUpdateListener) {
        compositeDisposable.addAll(
            listener.readerUpdateExceptionObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        if (operationInProgress is UpdateOperation<*> &&
                            (operationInProgress as? InstallUpdateOperation)?.cancelled != true
                        ) {
                            (operationInProgress as UpdateOperation<*>).onUpdateException(it)
                        }
                    },
                    this::onUnexpectedFailure
                )
        )
    }

    /**
     * Completion, progress and cancellation from the installer act only on a current
     * InstallUpdateOperation.
     */
    private fun register(updateInstaller: UpdateInstaller) {
        compositeDisposable.addAll(
            updateInstaller.readerUpdateExceptionObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        // Installer exceptions fail the current operation whatever its type.
                        onFailure(it.let { TerminalExceptionMaker.fromReaderUpdateException(it) })
                    },
                    this::onUnexpectedFailure
                ),
            updateInstaller.readerUpdateCompleteObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? InstallUpdateOperation)?.completeUpdates()
                    },
                    this::onUnexpectedFailure
                ),
            updateInstaller.readerUpdateProgressObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? InstallUpdateOperation)?.onReportUpdateProgress(
                            it
                        )
                    },
                    this::onUnexpectedFailure
                ),
            updateInstaller.readerUpdateCancelledObservable
                .observeOn(scheduler)
                .subscribe(
                    {
                        (operationInProgress as? InstallUpdateOperation)?.completeCancel()
                    },
                    this::onUnexpectedFailure
                )
        )
    }

    /**
     * Clears the way for a new sale or refund. A DISPLAY_CART transaction is kept. Any other
     * transaction is ended, and the thread then blocks until the card is removed or, with no card
     * present, until a transaction result or cancellation arrives. A null state does nothing.
     */
    private fun endTransactionUnlessDisplayingCart() {
        transactionManager.state?.also {
            if (it.type != com.stripe.core.transaction.Transaction.Type.DISPLAY_CART) {
                transactionManager.endTransaction()
                update()

                // Card status is read after the transaction ends, so a card still inserted leads
                // to waiting for CARD_REMOVED.
                if (emvTransactionListener.cardStatus() != CardStatus.NO_CARD) {
                    waitForCardRemoval()
                } else {
                    waitForTransactionResult()
                }
            }
        }
    }

    /**
     * Blocks the calling thread until the reader emits CARD_REMOVED, skipping every other event.
     */
    private fun waitForCardRemoval() {
        logger.d("Waiting for card removal")
        readerStatusListener.readerEventObservable
            .filter { it == ReaderEvent.CARD_REMOVED }
            .blockingFirst()
        logger.d("Card Removed")
    }

    /**
     * Both streams are mapped to Unit so they can merge. The first result or cancellation,
     * whichever comes first, releases the block.
     */
    private fun waitForTransactionResult() {
        logger.d("Waiting for Transaction Result")

        val transactionResultObservable = readerStatusListener.transactionResultObservable
            .map { }

        val cancellationResultObservable = readerStatusListener.readerCancellationObservable
            .map { }

        transactionResultObservable.mergeWith(cancellationResultObservable)
            .blockingFirst()

        logger.d("Transaction Result Received")
    }

    /**
     * Builds one snapshot from the transaction, connection and update summaries plus the card
     * status. It is synchronized because callers include the scheduler callbacks, the delayed busy
     * refresh and coroutine jobs on the dispatcher. The default NO_CARD applies when a caller has
     * no card status.
     */
    protected fun update(cardStatus: CardStatus = CardStatus.NO_CARD) {
        synchronized(this) {
            transactionStateMachine.update(
                transactionManager.summary(),
                connectionManager.summary,
                updateManager.summary,
                cardStatus
            )
        }
    }

    /**
     * Logs the throwable and turns it into UNEXPECTED_SDK_ERROR, with the text "Unexpected
     * failure" when the throwable has no message. A current ReconnectReaderOperation is left
     * untouched, so its outcome comes only from its own callbacks.
     */
    protected fun onUnexpectedFailure(t: Throwable) {
        logger.e(t)

        // Don't call the failure block for ReconnectReader
        if (operationInProgress is ReconnectReaderOperation) {
            return
        }

        onFailure(
            TerminalException(
                TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                t.message ?: "Unexpected failure"
            )
        )
    }

    /**
     * Ends the work of all three managers and publishes the idle state before failing the current
     * operation, so the state is already reset when the failure is delivered. Subclasses may
     * override it.
     */
    protected open fun onFailure(e: TerminalException) {
        transactionManager.endTransaction()
        connectionManager.endOperation()
        updateManager.endOperation()
        update()
        operationInProgress.setException(e)
    }

    /**
     * The map comes from ResourceRepository for the given serials; subclasses may replace the
     * lookup.
     */
    protected open fun getLocationsForDiscovery(deviceSerials: List<String>): Map<String, Location> {
        return resourceRepository.getReaderLocations(deviceSerials)
    }

    /**
     * Four device types map to QUICK and two to TRADITIONAL. Any other type throws
     * UNEXPECTED_SDK_ERROR.
     */
    protected fun emvTransactionTypeForDeviceType(deviceType: DeviceType): TransactionType {
        return when (deviceType) {
            DeviceType.CHIPPER_1X,
            DeviceType.CHIPPER_2X,
            DeviceType.STRIPE_M2,
            DeviceType.WISECUBE -> TransactionType.QUICK
            DeviceType.WISEPAD_3,
            DeviceType.WISEPAD_3S -> TransactionType.TRADITIONAL
            else ->
                throw TerminalException(
                    TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                    "Unexpected device type"
                )
        }
    }

    /**
     * Helper function for starting a tipping flow. This will return true if all of the following
     * are true:
     * - the connected reader's device type supports on reader tipping, or no device type is known
     * - the tipping circuit breaker feature flag is not enabled
     * - tipping is not skipped
     * - the tipping config exists for the transaction currency code.
     */
    private fun shouldStartTipping(
        tippingConfig: TippingConfigPb?,
        amount: Amount,
        skipTipping: Boolean = false,
    ): Boolean {
        // With no connected reader, or a reader whose device type is null, the device check is
        // skipped and tipping remains possible.
        val reader = statusManager.connectedReader
        val deviceType = reader?.deviceType
        if (reader != null &&
            deviceType != null &&
            !DeviceTypeExtensions.supportsOnReaderTipping(deviceType)
        ) {
            logger.i("Not starting the tipping flow because device doesn't support on reader tipping")
            return false
        }

        // The circuit breaker flag is checked next and blocks tipping even for a supported device.
        if (featureFlagsRepository.featureFlags.wp3_tipping_android_sdk_circuit_breaker) {
            logger.i("Not starting the tipping flow because the circuit breaker is enabled")
            return false
        }

        if (skipTipping) {
            logger.i("Not starting the tipping flow because the skip tipping flag is set to true")
            return false
        }

        // A null config, a null map and an empty map all mean no tipping.
        if (tippingConfig?.localized_tipping_config == null ||
            tippingConfig.localized_tipping_config.isEmpty()
        ) {
            logger.i("Not starting the tipping flow because there is no tipping config")
            return false
        }

        // The map is keyed by the amount's currency code. A transaction in a currency missing from
        // the map logs the configured keys joined by commas and returns false.
        val localizedTippingConfig = tippingConfig.localized_tipping_config[amount.currencyCode]

        if (localizedTippingConfig == null) {
            val tippingCurrencies = tippingConfig.localized_tipping_config.keys.joinToString(",")
            logger.i(
                "Tipping flow will not start because there are no tipping configs match. the transaction used for the currency. Tipping currencies: $tippingCurrencies. Transaction currency: ${amount.currencyCode}"
            )
            return false
        }

        logger.i("Starting tipping flow with currency: ${amount.currencyCode}")
        return true
    }

    /**
     * Subclass hooks that return the connect, discover and reconnect operations run by the public
     * methods above.
     */
    protected abstract fun makeConnectReaderOperation(reader: Reader): ConnectReaderOperation

    protected abstract fun makeDiscoverReadersOperation(
        config: DiscoveryConfiguration,
        listener: DiscoveryListener
    ): DiscoverReadersOperation

    /**
     * May return null. disconnectReader then skips the disconnect, and StartSessionOperation fails
     * with UNEXPECTED_SDK_ERROR.
     */
    protected abstract fun makeHardwareReader(reader: Reader): com.stripe.core.hardware.Reader?

    protected abstract fun makeReconnectReaderOperation(reader: Reader): ReconnectReaderOperation

    /**
     * Completed from readerConnectObservable through onConnectDevice and from readerInfoObservable
     * through onReportReaderInfo.
     */
    protected abstract inner class ConnectReaderOperation : ReaderOperation<Reader>() {
        abstract fun onConnectDevice(reader: com.stripe.core.hardware.Reader)
        abstract fun onReportReaderInfo(info: ReaderInfo)
    }

    /**
     * The result type is Nothing?, so the operation only signals completion; readers reach it
     * through onUpdateDiscoveredReaders.
     */
    protected abstract inner class DiscoverReadersOperation : ReaderOperation<Nothing?>() {
        abstract fun cancel(cancelSilently: Boolean)
        abstract fun onUpdateDiscoveredReaders(readers: Set<com.stripe.core.hardware.Reader>)
    }

    /**
     * Extends the connect operation so it receives the same connect and reader-info callbacks;
     * onUnexpectedFailure skips it.
     */
    protected abstract inner class ReconnectReaderOperation : ConnectReaderOperation() {
        abstract fun cancel()
    }

    /**
     * Starts an update check and finishes when the reader reports its current settings version.
     * With failSilently, a failed download or check publishes a null update instead of failing the
     * operation.
     */
    private inner class CheckForUpdateOperation(private val failSilently: Boolean) :
        UpdateOperation<ReaderSoftwareUpdate>() {
        override fun execute(): ReaderSoftwareUpdate {
            updateManager.startCheckForUpdates()
            update()
            return get()
        }

        /**
         * Runs on the scheduler because the config download and the optional runBlocking call
         * block. Returning from the scheduled block without set leaves completion to onFailure or
         * onUnexpectedFailure, which call setException on the current operation.
         */
        fun onReturnCurrentVersion(data: MerchantNameData) {
            @Suppress("LongMethod", "TooGenericExceptionCaught", "ComplexMethod", "ReturnCount")
            scheduler.scheduleDirect {
                statusManager.connectedReader?.apply {
                    // The reader's settingsVersion takes the config hash before the download, so
                    // it is updated even when the download fails.
                    settingsVersion = data.configHash

                    val update = try {
                        val config =
                            updateClient.downloadMobilePosConfig(
                                data
                            )
                        // Both limits become null when the downloaded config has no auto-reconnect
                        // section.
                        btReconnectionMaxAttempts =
                            config.bluetooth_auto_reconnect_config?.max_retry_attempts
                        btReconnectionMaxTimeoutInSeconds =
                            config.bluetooth_auto_reconnect_config?.max_timeout_seconds
                        // A BbposUsbAdapterLegacy with the USB flag off fails with
                        // UNSUPPORTED_OPERATION even after a successful download, and failSilently
                        // does not apply to this case.
                        if (this@BbposAdapterLegacy is BbposUsbAdapterLegacy &&
                            !featureFlagsRepository.featureFlags.enable_usb_connectivity
                        ) {
                            onFailure(
                                TerminalException(
                                    TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
                                    USB_NOT_ENABLED_ERROR_MESSAGE
                                )
                            )
                            return@scheduleDirect
                        }

                        // Either flag selects the version-target path, which takes the first
                        // update that checkTmsTargetVersion emits, or null when it emits none.
                        // Otherwise the update is built from the merchant name data and the
                        // downloaded config.
                        if (featureFlagsRepository.featureFlags.enableBbposVersioning || BuildConfig.BBPOS_VERSIONING) {
                            runBlocking {
                                checkTmsTargetVersion(this@apply).firstOrNull()
                            }
                        } else {
                            ReaderSoftwareUpdateMaker.create(this@apply, data, config, featureFlagsRepository)
                        }
                    } catch (e: ReaderUpdateException) {
                        // ReaderUpdateException maps through TerminalExceptionMaker. Other
                        // exceptions become UNEXPECTED_SDK_ERROR through onUnexpectedFailure. Both
                        // are skipped when failSilently is set.
                        if (failSilently) null
                        else {
                            onFailure(
                                e.let {
                                    TerminalExceptionMaker.fromReaderUpdateException(e)
                                }
                            )
                            return@scheduleDirect
                        }
                    } catch (e: Exception) {
                        if (failSilently) null
                        else {
                            onUnexpectedFailure(e)
                            return@scheduleDirect
                        }
                    }

                    // After success or a silent failure, the update manager is idle again before
                    // the result is published.
                    updateManager.endOperation()
                    update()

                    set(update)
                } ?: setException(
                    TerminalException(
                        TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        "No connected reader"
                    )
                )
            }
        }

        /**
         * Asks the reader for its info under the CHECK_UPDATE tag. If firmwareUpdateAvailable is
         * true, one update per target from updateClient is sent, and then the flow closes. Null
         * reader info, a false or null flag, or an empty target list close the flow with nothing
         * sent.
         */
        suspend fun checkTmsTargetVersion(reader: Reader): Flow<ReaderSoftwareUpdate> = callbackFlow {
            val callbackTag = "CHECK_UPDATE"

            // The target fetch runs in this IO scope, launched from inside the reader-info
            // callback.
            val scope = CoroutineScope(Dispatchers.IO)

            readerInfoController.requestReaderInfo(callbackTag, reader) { ri, _ ->
                if (ri != null) {
                    scope.launch {
                        if (ri.firmwareUpdateAvailable == true) {
                            val targets = updateClient.getTargets()?.signed?.targets.orEmpty()
                            for (targetContent in targets.values) {
                                val update = ReaderSoftwareUpdateMaker.createFromTmsModel(
                                    reader = reader,
                                    targetVersionUpdate = targetContent,
                                    chipVersion = reader.chipFirmwareVersion,
                                    secureVersion = reader.secureFirmwareVersion
                                )

                                trySend(update)
                            }
                        } else {
                            logger.i("No firmware updates available")
                        }
                        close()
                    }
                } else {
                    close()
                }
            }

            // Keeps the flow open until one of the close calls above runs; firstOrNull in the
            // caller stops collecting after the first update.
            awaitClose()
        }
    }

    /**
     * Starts the transaction that matches the collection type, then returns through get() once
     * card data, a cancellation or a failure arrives.
     */
    private inner class CollectPaymentMethodOperation(
        val paymentMethodCollectionType: PaymentMethodCollectionType,
    ) :
        CardReadOperation() {
        override fun execute(): PaymentMethodData {
            when (paymentMethodCollectionType) {
                is PaymentMethodCollectionType.Sale -> {
                    // Ending the previous transaction may block until the card is removed or a
                    // result arrives; see endTransactionUnlessDisplayingCart.
                    endPreviousTransaction()
                    if (shouldStartTipping(
                            settingsRepository.tippingConfig,
                            paymentMethodCollectionType.amount,
                            paymentMethodCollectionType.skipTipping
                        )
                    ) {
                        // The tipping path starts with tip selection instead of card collection
                        // and takes no domestic debit priority.
                        transactionManager.startTippingSelection(
                            paymentMethodCollectionType.amount,
                            settings,
                            paymentMethodCollectionType.isOffline,
                            paymentMethodCollectionType.isDeferredAuthorizationCountry
                        )
                    } else {
                        transactionManager.startPaymentMethod(
                            paymentMethodCollectionType.amount,
                            settings,
                            paymentMethodCollectionType.isOffline,
                            paymentMethodCollectionType.isDeferredAuthorizationCountry,
                            paymentMethodCollectionType.domesticDebitPriority
                        )
                    }
                }
                is PaymentMethodCollectionType.Refund -> {
                    endPreviousTransaction()
                    transactionManager.startInteracRefund(
                        paymentMethodCollectionType.amount,
                        settings
                    )
                }
                is PaymentMethodCollectionType.SetupIntent -> {
                    // Unlike sale and refund, a setup intent ends a non-cart transaction without
                    // waiting for card removal or a result.
                    transactionManager.state?.also {
                        if (it.type != com.stripe.core.transaction.Transaction.Type.DISPLAY_CART) {
                            transactionManager.endTransaction()
                            update()
                        }
                    }
                    transactionManager.startSetupIntentPaymentMethod(settings)
                }
                is PaymentMethodCollectionType.StrongCustomerAuthentication -> {
                    // Strong customer authentication resumes the current transaction with
                    // TRADITIONAL settings instead of the stored settings.
                    transactionManager.resumePaymentMethod(Settings(TransactionType.TRADITIONAL, false))
                }
            }
            // One more push after the type-specific start. The result then comes from the EMV or
            // magstripe handlers, or from a cancel.
            update()
            return get()
        }
    }

    private inner class ReadReusableCardOperation : CardReadOperation() {
        override fun execute(): PaymentMethodData {
            // Any existing transaction, including a DISPLAY_CART one, is ended without waiting for
            // card removal.
            transactionManager.state?.also {
                transactionManager.endTransaction()
                update()
            }
            transactionManager.startReusableCard(settings)
            update()

            return get()
        }
    }

    /**
     * Shared state for a card read. cancelled marks a cancel the app asked for. waitingForInput
     * and processingInitiated show the reader has moved past the point where a REMOVE_CARD prompt
     * is taken as a leftover card. endingPrevious covers the ending of the prior transaction.
     */
    private abstract inner class CardReadOperation : ReaderOperation<PaymentMethodData>() {
        private var cancelled = false
        private var waitingForInput = false
        private var processingInitiated = false
        private var endingPrevious = false

        /**
         * Ends the transaction now. The operation fails later, when the reader's cancellation or a
         * canceled, declined or terminated result reaches completeCancel.
         */
        internal fun startCancel() {
            cancelled = true
            transactionManager.endTransaction()
            update()
        }

        internal fun completeCancel(type: CancellationType) {
            // The cancellation caused by ending the previous transaction is absorbed once and does
            // not fail the new read.
            if (endingPrevious) {
                logger.d("Previous cancel complete")
                endingPrevious = false
                return
            }

            // After startCancel the transaction is already ended, so only the flag resets. A
            // cancel while idle ends the transaction and publishes the state; a cancel during an
            // operation ends it without a push.
            if (cancelled) {
                cancelled = false
            } else if (type == CancellationType.CANCEL_WHILE_IDLE) {
                transactionManager.endTransaction()
                update()
            } else {
                transactionManager.endTransaction()
            }

            // Every path except the absorbed one fails the read with CANCELED.
            setException(
                TerminalException(
                    TerminalException.TerminalErrorCode.CANCELED,
                    "CollectPaymentMethod was canceled by the user"
                )
            )
        }

        internal fun isCancelled(): Boolean {
            return cancelled
        }

        internal fun onRequestDisplayReaderMessage(
            message: com.stripe.stripeterminal.external.models.ReaderDisplayMessage
        ) {
            statusManager.requestReaderDisplayMessage(message)
            // A REMOVE_CARD prompt before any input request, card processing or
            // previous-transaction ending is taken as a card already in the reader, so the read
            // fails with CARD_LEFT_IN_READER.
            if (message == com.stripe.stripeterminal.external.models.ReaderDisplayMessage.REMOVE_CARD &&
                !waitingForInput &&
                !processingInitiated && !endingPrevious
            ) {
                onFailure(
                    TerminalException(
                        TerminalException.TerminalErrorCode.CARD_LEFT_IN_READER,
                        "Remove card before starting another transaction"
                    )
                )
            }
        }

        fun onApplicationSelectionRequested() {
            waitingForInput = true
        }

        fun onAccountTypeSelectionRequested() {
            waitingForInput = true
        }

        fun onCardProcessing() {
            processingInitiated = true
        }

        internal fun onRequestReaderInput(options: ReaderInputOptions) {
            waitingForInput = true
            statusManager.requestReaderInput(options)
        }

        /**
         * Called from both the EMV auth request handler and the magstripe success handler.
         */
        fun setPaymentMethodData(data: PaymentMethodData) {
            set(data)
        }

        protected fun endPreviousTransaction() {
            // The flag covers only the blocking call. completeCancel also resets it when it
            // absorbs the resulting cancellation.
            endingPrevious = true
            endTransactionUnlessDisplayingCart()
            endingPrevious = false
        }
    }

    /**
     * Disconnects the given hardware reader and finishes when the disconnect handler calls
     * onDisconnect.
     */
    protected inner class DisconnectReaderOperation(private val reader: com.stripe.core.hardware.Reader) :
        ReaderOperation<Nothing?>() {
        override fun execute(): Nothing? {
            // Polling, the transaction and update work all end before the disconnect starts;
            // afterwards the session token listener is removed.
            endBatteryInfoPolling()
            transactionManager.endTransaction()
            updateManager.endOperation()
            connectionManager.startDisconnect(reader)
            update(CardStatus.NO_CARD)
            sessionTokenRepository.setSessionTokenListener(null)
            return get()
        }

        /**
         * Called by the disconnect handler. It marks the terminal as not connected and completes
         * with null.
         */
        fun onDisconnect() {
            connectionManager.endOperation()
            update()
            statusManager.notConnected()
            set(null)
        }
    }

    /**
     * Collects reader info on the transaction dispatcher until a reading with a battery level and
     * an accepted battery state arrives.
     */
    private inner class RequestReaderBatteryInfoOperation : ReaderOperation<ReaderBatteryInfo>() {
        override fun execute(): ReaderBatteryInfo {
            val job = CoroutineScope(dispatcher).launch() {
                readerInfoController.readerInfo.filterNotNull()
                    .collect {
                        // Only CHARGED, DISCHARGING, UNKNOWN and CHARGING are accepted; readings
                        // with any other state or a null battery are skipped. The battery value is
                        // scaled by 100 and truncated, so 0.875 gives 87 percent.
                        if (it.battery != null &&
                            listOf(
                                BatteryState.CHARGED,
                                BatteryState.DISCHARGING,
                                BatteryState.UNKNOWN,
                                BatteryState.CHARGING
                            ).contains(
                                it.batteryState
                            )
                        ) {
                            set(
                                ReaderBatteryInfo(
                                    batteryPercent = (it.battery!! * 100).toInt(),
                                    charging = (it.batteryState == BatteryState.CHARGING)
                                )
                            )
                        }
                    }
            }

            // The collecting job is cancelled once get() returns or throws, so it does not outlive
            // the request.
            return try {
                get()
            } finally {
                job.cancel()
            }
        }
    }

    /**
     * Common parent so that the update listener can fail either a check or an install with one
     * call.
     */
    private abstract inner class UpdateOperation<T> : ReaderOperation<T>() {
        fun onUpdateException(e: ReaderUpdateException) {
            onFailure(TerminalExceptionMaker.fromReaderUpdateException(e))
        }
    }

    /**
     * Installs an update and finishes on the installer's complete, cancelled or exception events.
     */
    private inner class InstallUpdateOperation(private val update: ReaderSoftwareUpdate) :
        UpdateOperation<Nothing?>() {
        var cancelled = false

        override fun execute(): Nothing? {
            // Firmware, config spec and key profile are sent only when requiredAt is already past
            // or the update is not limited to required ones. For example, with requiredAt one day
            // ahead and onlyInstallRequiredUpdates true, those three go as null and only config,
            // settingsVersion and imageRef are passed.
            val shouldInstallBase =
                update.requiredAt.before(Date()) ||
                    !update.onlyInstallRequiredUpdates
            val firmware = if (shouldInstallBase) update.firmwareSpec else null
            val config = if (shouldInstallBase) update.configSpec else null
            val keys = if (shouldInstallBase) update.keyProfileName else null
            updateManager.startInstallUpdate(
                update.config,
                config,
                firmware,
                keys,
                update.settingsVersion,
                update.imageRef
            )
            update()
            return get()
        }

        /**
         * The cancelled flag makes the update-listener handler ignore later exceptions for this
         * install.
         */
        fun startCancel() {
            cancelled = true
            updateManager.endOperation()
            update()
        }

        fun completeCancel() {
            setException(
                TerminalException(
                    TerminalException.TerminalErrorCode.CANCELED,
                    "Install update was cancelled"
                )
            )
        }

        /**
         * Marks the update manager idle and completes with null.
         */
        fun completeUpdates() {
            updateManager.endOperation()
            update()
            set(null)
        }

        /**
         * Progress goes straight to the status manager and does not touch the operation's result.
         */
        fun onReportUpdateProgress(progress: Float) {
            statusManager.reportReaderSoftwareUpdateProgress(progress)
        }
    }

    /**
     * Pairs the hardware reader on the dispatcher and completes after the status listener reports
     * a connect for that same reader.
     */
    private inner class StartSessionOperation(private val reader: Reader) : ReaderOperation<Unit>() {
        override fun execute() {
            // When no hardware reader can be made, the operation fails at once with
            // UNEXPECTED_SDK_ERROR.
            makeHardwareReader(reader)?.let { reader ->
                CoroutineScope(dispatcher)
                    .launch() {
                        connectionManager.startPairReader(reader)
                        // first() suspends until the matching connect event and then cancels the
                        // flow, which disposes its subscription.
                        startSession(reader).first()
                        connectionManager.endOperation()
                        update()
                        set(Unit)
                    }
            } ?: run {
                setException(
                    TerminalException(
                        TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        "Missing hardware.Reader"
                    )
                )
            }
            get()
        }

        /**
         * Sends Unit for each connect event equal to the given reader and filters out every other
         * reader.
         */
        suspend fun startSession(reader: com.stripe.core.hardware.Reader): Flow<Unit> = callbackFlow {
            val subscription = readerStatusListener.readerConnectObservable
                .filter { it == reader }
                .subscribe { trySend(Unit) }
            awaitClose { subscription.dispose() }
        }
    }

    /**
     * Holds the message used with UNSUPPORTED_OPERATION when USB connectivity is not enabled.
     */
    companion object {
        private const val USB_NOT_ENABLED_ERROR_MESSAGE =
            "To request access to this beta feature, " +
                "please contact us at beta-access@vendor.example."
    }
}
