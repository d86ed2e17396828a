package com.stripe.core.connectivity

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.annotation.VisibleForTesting
import com.stripe.core.strings.surroundInDoubleQuotes
import com.stripe.core.stripeterminal.log.Log
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class DefaultWifiConnectionRepository(
    context: Context,
    private val wifiManager: WifiManager,
    private val wifiConfigurationStore: WifiConfigurationStore,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val signalConvertor: (level: Int) -> SignalStrength,
    private val logger: Log,
    private val connectivityLogger: ConnectivityLogger
) : WifiConnectionRepository {

    /**
     * Represents current connection attempt metadata.
     *
     * inProcessWifiConfig - Current in-process WiFi configuration. Saved once authentication succeeds.
     * wifiScanResult - Current in-process [WifiScanResult], used for logging events. Immutable.
     */
    data class WifiConnectionAttemptMetadata(
        val inProcessWifiConfig: WifiConfiguration,
        val wifiScanResult: WifiScanResult? = null
    )

    // Represents current connection attempt metadata, if available and connection is in process.
    private var _inProcessWifiConnectionAttempt: WifiConnectionAttemptMetadata? = null

    private val _scanJob = AtomicReference<Job?>()
    private val _wifiScanResultsFlow = MutableStateFlow<List<WifiScanResult>>(listOf())
    override val wifiScanResultsFlow: Flow<List<WifiScanResult>> = _wifiScanResultsFlow

    private val _isWifiConnectionProcessing = MutableStateFlow(false)
    /**
     * Backed by a StateFlow, so new collectors get the latest value and repeated equal values are
     * not re-emitted.
     */
    override val isWifiConnectionProcessing: SharedFlow<Boolean> =
        _isWifiConnectionProcessing.asSharedFlow()

    private val _wifiAuthenticationResult =
        MutableStateFlow<WifiAuthenticationResult>(WifiAuthenticationResult.None)
    override val wifiAuthenticationResult: SharedFlow<WifiAuthenticationResult> =
        _wifiAuthenticationResult.asSharedFlow()

    override val savedWifiConfigsFlow: SharedFlow<List<WifiConfiguration>> =
        wifiConfigurationStore.getConfiguredNetworksFlow()

    /**
     * The receiver writes supplicant state changes into the processing and authentication flows
     * that the collectors in init observe.
     */
    @VisibleForTesting
    internal val wifiStateBroadcastReceiver = WifiStateBroadcastReceiver(
        _isWifiConnectionProcessing,
        _wifiAuthenticationResult,
        logger
    )

    init {
        // StateFlow starts with None, and None is also set before each attempt. The != None check
        // keeps those from being logged. The config is saved only on Success and only while an
        // attempt is in process.
        wifiAuthenticationResult.onEach {
            _inProcessWifiConnectionAttempt?.let { inProcessWifiConnectionAttempt ->
                if (it == WifiAuthenticationResult.Success) {
                    wifiConfigurationStore.saveWifiConfiguration(inProcessWifiConnectionAttempt.inProcessWifiConfig)
                }

                if (it != WifiAuthenticationResult.None) {
                    inProcessWifiConnectionAttempt.wifiScanResult?.let { wifiScanResult ->
                        connectivityLogger.logWifiConnectionEventAttempt(wifiScanResult.originalScanResult, it)
                    }
                }
            }
        }.launchIn(CoroutineScope(coroutineDispatcher))

        // A false value, including the initial one, clears the attempt. Later results are then not
        // saved or logged against it.
        isWifiConnectionProcessing.onEach {
            if (!it) {
                // Once connection attempt is over, we can reset
                // the in-process configuration to start a new transaction.
                _inProcessWifiConnectionAttempt = null
            }
        }.launchIn(CoroutineScope(coroutineDispatcher))

        // Register this broadcastReceiver at runtime to receive supplicant state changes.
        context.registerReceiver(
            wifiStateBroadcastReceiver,
            IntentFilter(
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION
            )
        )
    }

    /**
     * Refreshes list of available Wi-Fi networks.
     */
    override suspend fun refreshWifiScanResults() {
        withContext(coroutineDispatcher) {
            // Reads the results of the last scan without starting a new one, and replaces the
            // whole list.
            _wifiScanResultsFlow.value = transformScanResults(wifiManager.scanResults)
        }
    }

    /**
     * Cancels any running scan and triggers a new Wi-Fi network scan,
     * retrying if the scan cannot be started.
     */
    override suspend fun scanForWifiNetworks() {
        // Cancels any previous scan before the new one starts, so at most one retry loop runs at a
        // time.
        updateScanJob()
        logger.d("Initiating WiFi network scan")
        // The scan runs in its own coroutine so startScan can be retried
        // without blocking the caller.
        val scanCoroutineJob = CoroutineScope(coroutineDispatcher).launch {
            // At most 5 startScan calls, each followed by a 1 s delay, even after a success. This
            // takes about 1 s on the first success and about 5 s when every call fails.
            val maxAttemptsCount = 5
            var tryCount = 0
            var tryTransactionSuccessful = false
            do {
                tryCount++

                // We will end up testing this maxAttemptsCount times if we have never
                // received a successful startScan.
                tryTransactionSuccessful = wifiManager.startScan()
                // Give the WifiManager time to start the scan.
                delay(1000)
            } while (!tryTransactionSuccessful && tryCount < maxAttemptsCount)

            if (!tryTransactionSuccessful) {
                logger.d("Aborted WiFi scan after $tryCount failed attempts")
            } else {
                logger.d("Successfully started WiFi scan after $tryCount attempt(s)")
            }
            _scanJob.set(null)
        }
        updateScanJob(scanCoroutineJob)
    }

    private fun updateScanJob(newJob: Job? = null) {
        // getAndSet swaps atomically, so two concurrent callers cannot both keep the same old job.
        val oldJob: Job? = _scanJob.getAndSet(newJob)
        if (oldJob != null) {
            oldJob.cancel()
            logger.d("Existing WiFi scan cancelled.")
        }
    }

    /**
     * Connects to a WPA protected WiFi network with specified SSID and password.
     *
     * @param   networkName Network SSID.
     * @param   password    Network password.
     * @param   isHidden    Indicates if this is a hidden network.
     */
    override suspend fun connectToWifiNetworkWithWPASecurity(
        networkName: String,
        password: String,
        isHidden: Boolean
    ) {
        withContext(coroutineDispatcher) {
            val wifiConfiguration =
                WifiConfigurationUtilities.wifiConfigFromSSIDAndPassword(
                    networkName,
                    password,
                    isHidden = isHidden
                )

            // No scan result is attached here, so a Success is saved but no connectivity event is
            // logged.
            _inProcessWifiConnectionAttempt = WifiConnectionAttemptMetadata(wifiConfiguration)
            connectToWifiNetwork(wifiConfiguration)
        }
    }

    /**
     * Connects to a WiFi network using a scan result.
     * If wifiScanResult.security is [WifiSecurity.UNSUPPORTED], does nothing.
     *
     * @param   wifiScanResult  [WifiScanResult] from [wifiScanResultsFlow].
     * @param   password        Network password.
     */
    override suspend fun connectToWifiNetwork(wifiScanResult: WifiScanResult, password: String) {
        withContext(coroutineDispatcher) {
            // Unsupported security returns without touching the metadata or the processing and
            // result flows.
            if (wifiScanResult.security == WifiSecurity.UNSUPPORTED) {
                return@withContext
            }

            connectToSupportedWifiNetwork(wifiScanResult, password)
        }
    }

    private suspend fun connectToSupportedWifiNetwork(
        wifiScanResult: WifiScanResult,
        password: String
    ) {
        val wifiConfiguration =
            WifiConfigurationUtilities.wifiConfigFromWifiScanResult(wifiScanResult, password)

        // The metadata must be set before connectToWifiNetwork flips the processing flag, so the
        // results of this attempt find it.
        _inProcessWifiConnectionAttempt =
            WifiConnectionAttemptMetadata(wifiConfiguration, wifiScanResult)
        connectToWifiNetwork(wifiConfiguration)
    }

    override suspend fun connectToWifiNetwork(wifiConfiguration: WifiConfiguration) {
        withContext(coroutineDispatcher) {
            // connection is currently in process
            _isWifiConnectionProcessing.value = true
            // A StateFlow emits only when its value changes. Resetting to None first lets a second
            // Success in a row reach the collector in init.
            _wifiAuthenticationResult.value = WifiAuthenticationResult.None
            WifiConfigurationUtilities.connectToNetwork(wifiManager, wifiConfiguration)
        }
    }

    /**
     * Sorting ascending by level before associateBy makes the last, strongest entry win for each
     * SSID. For example, "A" at level 1 and "A" at level 3 keep only level 3. Blank SSIDs, as
     * hidden networks report, are dropped. The SSID is stored wrapped in double quotes.
     */
    override fun transformScanResults(scanResults: List<ScanResult>): List<WifiScanResult> =
        scanResults
            .filter { it.SSID.isNotBlank() }
            .map { scanResult ->
                WifiScanResult(
                    WifiSSID(scanResult.SSID.surroundInDoubleQuotes()),
                    WifiSecurity.fromCapabilities(scanResult.capabilities),
                    signalConvertor(scanResult.level),
                    scanResult
                )
            }
            .sortedBy { it.signalStrength.level }
            // Ensure unique ssid entries, keeping the strongest signal.
            .associateBy { it.ssid.value }
            .values
            // Group networks by signal strength.
            .groupBy { it.signalStrength.level }
            .let { wifiScanResultMap ->
                // Strongest signal first, networks of equal strength ordered by SSID.
                wifiScanResultMap.keys
                    .sortedDescending()
                    .flatMap { key ->
                        wifiScanResultMap[key]?.sortedBy { it.ssid.value } ?: emptyList()
                    }
            }

    /**
     * Looks only in the store, not in the device's configured networks.
     */
    override fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration? =
        wifiConfigurationStore.getWifiConfiguration(wifiSSID)

    /**
     * Updates the network configuration in the [WifiConfigurationStore].
     *
     * @param   wifiConfiguration  [WifiConfiguration].
     */
    override fun updateWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        wifiConfigurationStore.saveWifiConfiguration(wifiConfiguration)
    }

    /**
     * Forget wifi configuration from device and [WifiConfigurationStore].
     *
     * @param wifiConfiguration [WifiConfiguration].
     */
    override suspend fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        withContext(coroutineDispatcher) {
            // Removed from the device first, then from the store.
            WifiConfigurationUtilities.forgetWifiConfiguration(wifiManager, wifiConfiguration)
            wifiConfigurationStore.forgetWifiConfiguration(wifiConfiguration)
        }
    }
}
