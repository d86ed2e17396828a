package com.stripe.core.connectivity

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import kotlinx.coroutines.flow.Flow

/**
 * Repository for interacting with Wi-Fi connections.
 */
public interface WifiConnectionRepository {
    /**
     * Transform a list of [ScanResult] to a list of [WifiScanResult].
     */
    public fun transformScanResults(scanResults: List<ScanResult>): List<WifiScanResult>

    /**
     * Get a stream of Wi-Fi connection results which updates when a new connection is established.
     */
    public fun getWifiAuthenticationResult(): Flow<WifiAuthenticationResult>

    /**
     * Get a stream of the Wi-Fi network scan results which updates when a new scan occurs.
     */
    public fun getWifiScanResultsFlow(): Flow<List<WifiScanResult>>

    /**
     * Get a stream of the connected Wi-Fi configs which updates when config changes.
     */
    public fun getSavedWifiConfigsFlow(): Flow<List<WifiConfiguration>>

    /**
     * Such as while connecting, scanning, and reconnection.
     */
    public fun isWifiConnectionProcessing(): Flow<Boolean>

    /**
     * Scan for Wi-Fi networks.
     */
    public suspend fun scanForWifiNetworks()

    /**
     * Refresh the Wi-Fi network scan results.
     */
    public suspend fun refreshWifiScanResults()

    /**
     * Connect with a Wi-Fi network of an open (unsecured) or WPA secured network.
     *
     * @param wifiScanResult Scan result to identify the target Wi-Fi network to connect to.
     * @param password Password for the target network if it is password-protected.
     */
    public suspend fun connectToWifiNetwork(wifiScanResult: WifiScanResult, password: String?)

    /**
     * Connect with a Wi-Fi network that has WPA security.
     *
     * @param networkName The SSID broadcast name of the target network.
     * @param password Password for the target network.
     * @param isHidden Indicate if the target network is hidden or not.
     */
    public suspend fun connectToWifiNetworkWithWPASecurity(
        networkName: String,
        password: String?,
        isHidden: Boolean
    )

    /**
     * Connect to a Wi-Fi network using an existing [WifiConfiguration].
     */
    public suspend fun connectToWifiNetwork(wifiConfiguration: WifiConfiguration)

    /**
     * Forget a Wi-Fi configuration which removes matching saved configurations.
     */
    public suspend fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration)

    /**
     * Get the saved [WifiConfiguration] for [wifiSSID], if any.
     */
    public fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration?

    /**
     * Updates an existing saved WifiConfiguration.
     */
    public fun updateWifiConfiguration(wifiConfiguration: WifiConfiguration)
}
