/*
 * Adapts the BBPOS reader base adapter to USB-attached readers by supplying USB-specific discover
 * and connect operations and turning USB disconnect causes into terminal errors. Discovery asks
 * the connection manager to look for a list of USB reader classes, optionally schedules a timeout
 * task, then blocks on the operation's future until a cancel or other completion settles it.
 * Changes to the discovered reader list are handled one coroutine job at a time on the injected
 * dispatcher. Connecting runs as a chain of callbacks: start connect, then on device connect
 * request reader info, then on reader info build the public Reader, report it, apply settings and
 * complete the future.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.bbpos.hardware.BbposTransactionListener
import com.stripe.core.bbpos.hardware.DeviceListenerRegistry
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import com.stripe.core.dagger.Transaction
import com.stripe.core.featureflag.FeatureFlagsRepository
import com.stripe.core.hardware.ConnectionType
import com.stripe.core.hardware.Reader.UsbReader
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener
import com.stripe.core.hardware.reactive.emv.ReactiveEmvTransactionListener
import com.stripe.core.hardware.reactive.magstripe.ReactiveMagstripeTransactionListener
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener
import com.stripe.core.hardware.status.DisconnectCause
import com.stripe.core.hardware.status.ReaderInfo
import com.stripe.core.hardware.updates.ReaderUpdateController
import com.stripe.core.readerconnection.ConnectionManager
import com.stripe.core.readerupdate.UpdateClient
import com.stripe.core.readerupdate.UpdateInstaller
import com.stripe.core.readerupdate.UpdateManager
import com.stripe.core.stripeterminal.log.Log
import com.stripe.core.transaction.Settings
import com.stripe.core.transaction.SettingsRepository
import com.stripe.core.transaction.TransactionManager
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.models.DeviceType
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.appinfo.ApplicationInformation
import com.stripe.stripeterminal.internal.common.makers.DeviceTypeMaker
import com.stripe.stripeterminal.internal.common.resourcerepository.ProxyResourceRepository
import com.stripe.stripeterminal.internal.common.tokenrepositories.SessionTokenRepository
import com.stripe.stripeterminal.internal.common.transaction.TransactionStateMachine
import com.stripe.stripeterminal.internal.common.usb.UsbPermissionReceiverManager
import io.reactivex.rxjava3.core.Scheduler
import java.util.Timer
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@Singleton
@Suppress("LongParameterList")
internal class BbposUsbAdapterLegacy @Inject constructor(
    updateClient: UpdateClient,
    private val sessionTokenRepository: SessionTokenRepository,
    @Transaction private val scheduler: Scheduler,
    @Transaction private val dispatcher: CoroutineDispatcher,
    private val connectionManager: ConnectionManager,
    private val transactionManager: TransactionManager,
    private val updateManager: UpdateManager,
    configListener: ReactiveConfigurationListener,
    emvTransactionListener: ReactiveEmvTransactionListener,
    magstripeTransactionListener: ReactiveMagstripeTransactionListener,
    private val readerStatusListener: ReactiveReaderStatusListener,
    updateListener: ReactiveReaderUpdateListener,
    updateInstaller: UpdateInstaller,
    private val statusManager: TerminalStatusManager,
    transactionStateMachine: TransactionStateMachine,
    settingsRepository: SettingsRepository,
    private val deviceController: DeviceControllerWrapper,
    private val usbPermissionReceiver: UsbPermissionReceiverManager,
    featureFlagsRepository: FeatureFlagsRepository,
    readerUpdateController: ReaderUpdateController,
    readerInfoController: ReaderInfoController,
    private val applicationInformation: ApplicationInformation,
    resourceRepository: ProxyResourceRepository,
    deviceListener: BbposTransactionListener,
    deviceListenerRegistry: DeviceListenerRegistry,
) : BbposAdapterLegacy(
    updateClient,
    sessionTokenRepository,
    scheduler,
    dispatcher,
    connectionManager,
    transactionManager,
    updateManager,
    configListener,
    emvTransactionListener,
    magstripeTransactionListener,
    readerStatusListener,
    updateListener,
    updateInstaller,
    statusManager,
    transactionStateMachine,
    settingsRepository,
    featureFlagsRepository,
    readerUpdateController,
    readerInfoController,
    resourceRepository,
    deviceListener,
    deviceListenerRegistry,
    LOGGER
) {
  companion object {
    private val LOGGER = Log.getLogger(BbposUsbAdapterLegacy::class.java)

    /**
     * Reader device types that are never supported over USB.
     */
    private val UNSUPPORTED_USB_DEVICE_TYPE = listOf(DeviceType.CHIPPER_1X)
  }

  // Each discovery call gets a fresh USB operation bound to this adapter's shared connection and
  // transaction managers.
  override fun makeDiscoverReadersOperation(
    config: DiscoveryConfiguration,
    listener: DiscoveryListener
  ): DiscoverReadersOperation = DiscoverUsbReadersOperation(config, listener)

  override fun makeConnectReaderOperation(reader: Reader): ConnectReaderOperation =
    ConnectUsbReaderOperation(reader)

  // Throws while building the operation, so USB readers fail before any reconnect work or state
  // change begins.
  override fun makeReconnectReaderOperation(reader: Reader): ReconnectReaderOperation = throw
    TerminalException(
      TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
      "reconnect reader is not supported for usb")

  // Returns null when the reader's USB device cannot be turned into a hardware reader;
  // ConnectUsbReaderOperation treats that null as a missing parameter.
  override fun makeHardwareReader(reader: Reader): UsbReader? =
    UsbReader.fromUsbDevice(reader.usbDevice)

  @Suppress("SwallowedException")
  /**
   * {@inheritDoc}
   */
  override fun onDisconnect(disconnectCause: DisconnectCause) {
    super.onDisconnect(disconnectCause)
    // Only permission denial and missing USB support get specific messages; every other cause is
    // reported as an unexpected USB disconnect.
    val exception = when (disconnectCause) {
      DisconnectCause.USB_DEVICE_PERMISSION_DENIED ->
        TerminalException(
          TerminalException.TerminalErrorCode.USB_PERMISSION_DENIED,
          "You must grant Terminal SDK permission to connect to USB reader.",
        )
      DisconnectCause.USB_NOT_SUPPORTED ->
        TerminalException(
          TerminalException.TerminalErrorCode.USB_DISCONNECTED,
          "USB not supported by device hardware.",
        )
      else ->
        TerminalException(
          TerminalException.TerminalErrorCode.USB_DISCONNECTED,
          "USB unexpectedly disconnected during operation.",
        )
    }
    // The mapped exception is handed to the base failure path first, and only then is the status
    // manager told the disconnect was unexpected.
    onFailure(exception)
    statusManager.unexpectedDisconnect()
  }

  // Runs one USB discovery session: execute starts it and blocks, reader list callbacks launch
  // background jobs, and cancel tears the session down and completes the future.
  @Suppress("LongMethod")
  internal inner class DiscoverUsbReadersOperation(
    private val config: DiscoveryConfiguration,
    val listener: DiscoveryListener
  ) : DiscoverReadersOperation() {
    /**
     * Holds the coroutine handling the latest reader list; it is used both to skip overlapping
     * updates and to wait for work during cancel.
     */
    var discoveryJob: Job? = null

    /**
     * Remembered to detect unnecessary discovery updates.
     */
    private var discoveredReaders: List<UsbReader> = emptyList()

    @Suppress("SpreadOperator")
    /**
     * {@inheritDoc}
     */
    override fun execute(): Void? {
      // A cancel requested before discovery started is consumed here and reset to null, so the
      // next discovery is not canceled by the same request.
      if (operationToCancel == DiscoverReadersOperation::class.java) {
        operationToCancel = null
        throw TerminalException(
          TerminalException.TerminalErrorCode.CANCELED, "DiscoverReaders was canceled by the user")
      }

      // With both application flags off, three reader classes are searched; each enabled flag adds
      // one more, for five at most.
      val supportedReaders = buildList {
        add(UsbReader.Chipper2xReader::class)
        add(UsbReader.StripeM2Reader::class)
        add(UsbReader.Wisepad3Reader::class)

        if (applicationInformation.wisepad3SReadersEnabled) {
          add(UsbReader.Wisepad3SReader::class)
        }

        if (applicationInformation.shopifyReadersEnabled) {
          add(UsbReader.WisecubeReader::class)
        }
      }

      connectionManager.startDiscovery(supportedReaders, ConnectionType.USB)

      // update() follows each change to the connection manager's state in this file, here right
      // after discovery starts.
      update()

      var task: Timer? = null
      // A timeout of 0 means no timer, so discovery runs until it is canceled.
      if (config.timeout != 0) {
        // call off discover reader operation
        task = Timer()
        // The timeout is in seconds; for example a timeout of 30 schedules the task after 30 *
        // 1000 = 30000 ms.
        val delayInMilliseconds = config.timeout * 1000L
        task.schedule(
          ScheduledDiscoveryTask(this, this@BbposUsbAdapterLegacy),
          delayInMilliseconds
        )
      }

      // Blocks the caller until the future is completed by set or setException, for example from
      // cancel.
      return try {
        get()
      } finally {
        // Cancels the timer whether discovery ended normally or threw, so the timeout task cannot
        // fire after this operation has finished.
        task?.cancel()
      }
    }

    /**
     * Waits for a running discovery job before ending the transaction, connection and update
     * operations, then completes the future with null for a silent cancel or a CANCELED error,
     * which then surfaces from get() in execute.
     */
    override fun cancel(cancelSilently: Boolean) {
      if (discoveryJob?.isActive == true) {
        // runBlocking blocks the calling thread until the job has finished canceling.
        runBlocking {
          discoveryJob?.cancelAndJoin()
        }
      }

      transactionManager.endTransaction()
      connectionManager.endOperation()
      updateManager.endOperation()
      update()
      if (cancelSilently) {
        set(null)
      } else {
        setException(
          TerminalException(
            TerminalException.TerminalErrorCode.CANCELED,
            "DiscoverReaders was canceled by the user"
          )
        )
      }
    }

    /**
     * {@inheritDoc}
     */
    override fun onUpdateDiscoveredReaders(readers: Set<com.stripe.core.hardware.Reader>) {
      // Only USB readers are kept; other reader kinds in the set are ignored.
      val currentDiscoveredReaders = readers.filterIsInstance<UsbReader>()
      // Skip if the discovered readers haven't changed
      if (discoveredReaders == currentDiscoveredReaders) {
        return
      }
      // Don't start another discovery while the current job is still running
      if (discoveryJob?.isCompleted == false) {
        // A changed list that arrives while a job is running is dropped without being stored, so a
        // later identical callback still differs from the stored list and gets processed.
        return
      }

      discoveredReaders = currentDiscoveredReaders

      // The job runs on the injected transaction dispatcher, and this separate Default-dispatcher
      // scope is handed to it for any work it starts there.
      val scope = CoroutineScope(Dispatchers.Default)
      discoveryJob = CoroutineScope(dispatcher).launch {
        onUpdateDiscoveredReadersJob(
          currentDiscoveredReaders,
          this@DiscoverUsbReadersOperation,
          scope,
          this@BbposUsbAdapterLegacy
        )
      }
    }

    /**
     * Waits until the given device has USB permission and returns it.
     *
     * It is not possible to use a device without permission
     *
     * @param usbDevice Device to check permissions for
     * @return `usbDevice` once permission is granted
     */
    @Suppress("UnusedPrivateMember")
    private suspend fun checkUsbPermission(usbDevice: UsbDevice): UsbDevice {
      // Suspends until one of the two permission callbacks resumes the continuation with the
      // device or with an error.
      val permissionCheckResult = suspendCoroutine<UsbDevice> {
        usbPermissionReceiver.startListening(
          usbDevice,
          PermissionCheckResultCallback(it),
          PermissionCheckCancelCallback(it)
        )
      }
      // Listening stops only after the continuation has resumed with a device.
      usbPermissionReceiver.stopListening()
      return permissionCheckResult
    }

    /**
     * Get the device name for a [usbDevice]
     */
    @Suppress("UnusedPrivateMember")
    private suspend fun getDeviceName(usbDevice: UsbDevice): Pair<UsbDevice, ReaderInfo> =
      coroutineScope {
        // coroutineScope returns only after all child work started in this scope has completed.
        getDeviceNameInScope(this, usbDevice, this@BbposUsbAdapterLegacy)
      }

    /**
     * Connect to a [usbDevice]
     */
    private suspend fun connect(usbDevice: UsbDevice): Flow<UsbDevice> = callbackFlow {
      // callbackFlow is cold, so connecting starts only when the returned flow is collected.
      connectDeviceFlow(this@BbposUsbAdapterLegacy, usbDevice)
    }

    /**
     * Disconnect from a connected device
     */
    @Suppress("UnusedPrivateMember")
    private suspend fun disconnect(): Flow<Unit> = callbackFlow {
      disconnectDeviceFlow(this@BbposUsbAdapterLegacy)
    }

    /**
     * Get the [ReaderInfo] from a connected [usbDevice]
     */
    @Suppress("UnusedPrivateMember")
    private suspend fun getDeviceInfo(usbDevice: UsbDevice): Flow<Pair<UsbDevice, ReaderInfo>> =
      callbackFlow {
        deviceInfoFlow(this@BbposUsbAdapterLegacy, usbDevice)
      }

    /**
     * Fire-and-forget: this returns at once while the disconnect runs on the injected dispatcher.
     */
    fun disconnectUnsafe() {
      CoroutineScope(dispatcher).launch {
        disconnectUnsafeJob(this@DiscoverUsbReadersOperation)
      }
    }

    /**
     * True once the future has completed in any way, including a normal result or an exception,
     * not only cancellation.
     */
    @Suppress("ForbiddenComment")
    fun isCancelled() = future.isDone || future.isCancelled
  }

  /**
   * Connect Usb Reader Operation
   */
  internal inner class ConnectUsbReaderOperation(private val reader: Reader) :
    ConnectReaderOperation() {
    /**
     * Saved by execute so onReportReaderInfo can attach the USB device to the Reader it builds.
     */
    private var device: UsbDevice? = null

    @Suppress("SwallowedException")
    /**
     * {@inheritDoc}
     */
    override fun execute(): Reader {
      // A null hardware reader fails the operation with MISSING_REQUIRED_PARAMETER and skips
      // connecting; execute still ends by waiting in get().
      makeHardwareReader(reader)?.let {
        device = reader.usbDevice
        connectionManager.startConnect(it)
        update()
        // A token listener is installed once the connect has started.
        sessionTokenRepository.setSessionTokenListener(
          ConnectUsbTokenChangeListener(this@BbposUsbAdapterLegacy)
        )
      } ?: onFailure(
        TerminalException(TerminalException.TerminalErrorCode.MISSING_REQUIRED_PARAMETER,
          "Connect reader requires usbDevice")
      )

      return get()
    }

    /**
     * {@inheritDoc}
     */
    override fun onConnectDevice(reader: com.stripe.core.hardware.Reader) {
      // Called by the connection manager after startConnect. A non-USB reader is reported as an
      // unexpected SDK error, and reader info is then requested; its result arrives in
      // onReportReaderInfo.
      if (reader !is UsbReader) {
        onFailure(
          TerminalException(
            TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR, "Unexpected reader type")
        )
      }

      // Update reader information for the connected reader
      connectionManager.startReaderInfo()
      update()
    }

    /**
     * {@inheritDoc}
     */
    override fun onReportReaderInfo(info: ReaderInfo) {
      // The device type comes from the reported serial, with a null serial replaced by an empty
      // string before the lookup.
      val reader = Reader(
        deviceType = DeviceTypeMaker.fromSerial(info.serial ?: ""), readerInfo = info,
        device = device,
      )
      // Logs the software version and battery level, writing "unavailable" when the battery level
      // is null.
      LOGGER.i(null,
        "reader_software_version",
        reader.softwareVersion,
        "reader_battery_level",
        reader.batteryLevel?.toString() ?: "unavailable",
      )

      statusManager.connected(reader)
      // Settings use the EMV transaction type chosen for the resolved device type.
      setSettings(
        Settings(
          emvTransactionTypeForDeviceType(reader.deviceType),
          false,
        )
      )
      // Ending the connect operation comes before set(reader), which unblocks the get() in execute
      // with the connected reader.
      connectionManager.endOperation()
      update()
      set(reader)
    }
  }
}
