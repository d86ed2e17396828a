/*
 * Keeps Wi-Fi network settings in a key-value store, one JSON string per SSID, and rebuilds
 * WifiConfiguration objects from those strings. Every write (save, forget, clear all) goes to the
 * DataStore first and then re-reads all keys, so the state flow always holds the list as stored
 * after that change. A read goes from the SSID to the stored string, then to a JSONObject, then to
 * individual fields. Static IP settings are applied only when the address, gateway and at least
 * one DNS server all parse and setAdvancedInfo succeeds; otherwise the advanced info is cleared.
 * By default the entries live in encrypted shared preferences.
 */
package com.stripe.core.connectivity

import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.WifiConfiguration
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.stripe.core.connectivity.WifiConfigurationUtilities.clearAdvancedInfo
import com.stripe.core.connectivity.WifiConfigurationUtilities.getConfigType
import com.stripe.core.connectivity.WifiConfigurationUtilities.getCurrentStaticIpConfigurationOrEmpty
import com.stripe.core.connectivity.WifiConfigurationUtilities.ipv4orNull
import com.stripe.core.connectivity.WifiConfigurationUtilities.setAdvancedInfo
import com.stripe.core.dagger.ForApplication
import java.net.Inet4Address
import java.net.InetAddress
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * WifiConfigurationStore simulates WifiManager's WifiConfiguration interface in a secure manner.
 * We store SSIDs and the associated WifiConfigurations in the underlying DataStore.
 */
@Singleton
internal class WifiConfigurationStore(
    private val dataStore: DataStore
) {

    /**
     * Every key is treated as an SSID and every value as a serialized configuration. getAllKeys is
     * read as the list of saved networks, so nothing else should be written to the same store.
     */
    interface DataStore {
        fun putString(key: String, value: String?)
        fun getString(key: String, defaultString: String?): String?
        fun removeString(key: String)
        fun getAllKeys(): Set<String>
        fun removeAllEntries()
    }

    /**
     * Keys use AES256_SIV, which encrypts deterministically, so the same SSID always maps to the
     * same stored key and lookups by SSID work. Values use AES256_GCM.
     */
    internal class EncryptedPrefsDataStore(context: Context) : DataStore {
        private val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        private val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
            context,
            SHARED_PREFERENCES_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        override fun putString(key: String, value: String?) {
            // The core-ktx edit block applies asynchronously by default, but SharedPreferences
            // updates its in-memory map at once. This is why emitConfiguredNetworks, called right
            // after a write, already sees the change.
            sharedPreferences.edit {
                putString(key, value)
            }
        }

        override fun getString(key: String, defaultString: String?): String? {
            return sharedPreferences.getString(key, defaultString)
        }

        override fun removeString(key: String) {
            sharedPreferences.edit {
                remove(key)
            }
        }

        override fun getAllKeys(): Set<String> {
            return sharedPreferences.all.keys
        }

        override fun removeAllEntries() {
            sharedPreferences.edit {
                clear()
            }
        }
    }

    /**
     * This is the injected entry point: it wraps the application context in the encrypted store.
     * The primary constructor accepts any DataStore.
     */
    @Inject
    constructor(
        @ForApplication context: Context
    ) : this(dataStore = EncryptedPrefsDataStore(context))

    /**
     * Each key is parsed in full. mapNotNull drops keys whose value is missing or is not valid
     * JSON, so one corrupt entry does not break the whole list.
     */
    private fun getConfiguredNetworks(): List<WifiConfiguration> {
        return dataStore.getAllKeys().mapNotNull {
            val wifiSSID = WifiSSID(it)
            getWifiConfiguration(wifiSSID)
        }
    }

    /**
     * This is lazy, so the store is first read when the flow is first used or when the first write
     * calls emitConfiguredNetworks.
     */
    private val _configuredNetworksFlow by lazy {
        MutableStateFlow(getConfiguredNetworks())
    }

    /**
     * Because it is backed by a StateFlow, a new collector gets the current list at once and then
     * one list after each write.
     */
    val configuredNetworksFlow: SharedFlow<List<WifiConfiguration>> by lazy {
        _configuredNetworksFlow.asSharedFlow()
    }

    private fun emitConfiguredNetworks() {
        _configuredNetworksFlow.value = getConfiguredNetworks()
    }

    fun removeAllEntries() {
        dataStore.removeAllEntries()
        emitConfiguredNetworks()
    }

    fun saveWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        // The key is the SSID string exactly as the configuration holds it, so lookups through
        // WifiSSID must pass the same form. Saving an SSID that already exists overwrites its
        // entry.
        dataStore.putString(wifiConfiguration.SSID, wifiConfiguration.toJSON().toString())
        emitConfiguredNetworks()
    }

    fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        // Forgetting an SSID that is not stored changes nothing in the store, but the list is
        // still re-emitted.
        dataStore.removeString(wifiConfiguration.SSID)
        emitConfiguredNetworks()
    }

    /**
     * Returns null when there is no entry for the SSID or its text does not parse as JSON.
     */
    fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration? {
        return wifiSSID.getJSONObject()?.fromJSON(wifiSSID)
    }

    fun getDnsServers(wifiSSID: WifiSSID): List<Inet4Address> {
        wifiSSID.getJSONObject()?.let {
            return getDnsServers(it)
        }
        return emptyList()
    }

    private fun getDnsServers(
        jsonObject: JSONObject?
    ): List<Inet4Address> {
        val dnsServers = mutableListOf<Inet4Address>()
        // A missing key or a value that is not an array is caught and yields an empty list. DHCP
        // entries fall in this case, because toJSON removes the key for them.
        jsonObject?.runCatching { getJSONArray(DnsServers_JsonKey) }?.getOrNull()?.let { array ->
            (0..array.length() - 1).forEach {
                // Each element is parsed on its own; any element that throws or maps to null is
                // skipped, and the rest are kept.
                array.runCatching { getString(it) }
                    .mapCatching { InetAddress.getByName(it).ipv4orNull() }.getOrNull()
                    ?.let { dnsServersInet4 -> dnsServers.add(dnsServersInet4) }
            }
        }

        return dnsServers
    }

    fun getIPAddress(wifiSSID: WifiSSID): Inet4Address? {
        return wifiSSID.getJSONObject()?.let {
            getIPAddress(it)
        }
    }

    /**
     * Returns null for a missing, empty or blank value, which is the case for DHCP entries, or
     * when parsing fails.
     */
    private fun getIPAddress(jsonObject: JSONObject): Inet4Address? {
        return jsonObject.getStringFromJSON(IpAddress_JsonKey)?.runCatching {
            InetAddress.getByName(this).ipv4orNull()
        }?.getOrNull()
    }

    fun getSubnetMask(wifiSSID: WifiSSID): InetAddress? {
        return wifiSSID.getJSONObject()?.let {
            getSubnetMask(it)
        }
    }

    /**
     * The store holds a prefix length, for example 24, not a dotted mask, and SubnetMaskUtilities
     * turns it back into an address. A missing key gives 0 through optInt.
     */
    private fun getSubnetMask(jsonObject: JSONObject?): Inet4Address {
        return SubnetMaskUtilities.prefixLengthToInetAddress(
            jsonObject?.optInt(SubNetMask_JsonKey) ?: 0
        )
    }

    fun getGateway(wifiSSID: WifiSSID): InetAddress? {
        return wifiSSID.getJSONObject()?.let {
            getGateway(it)
        }
    }

    private fun getGateway(jsonObject: JSONObject): Inet4Address? {
        return jsonObject.getStringFromJSON(Gateway_JsonKey)?.runCatching {
            InetAddress.getByName(this).ipv4orNull()
        }?.getOrNull()
    }

    /**
     * Malformed JSON is caught and turned into null, so callers never see a parse exception.
     */
    private fun WifiSSID.getJSONObject(): JSONObject? {
        return dataStore.getString(value, null)?.runCatching {
            JSONObject(this)
        }?.getOrNull()
    }

    private fun WifiConfiguration.toJSON(): JSONObject {
        return JSONObject().apply {
            val staticIpConfig = getCurrentStaticIpConfigurationOrEmpty()
            val linkAddress = staticIpConfig.linkAddress

            put(SerializationVersion_JsonKey, CurrentSerializationVersion)
            put(PreSharedKey_JsonKey, preSharedKey)
            put(HiddenNetwork_JsonKey, hiddenSSID)
            // The prefix length is written for every configuration type, even DHCP.
            put(SubNetMask_JsonKey, linkAddress?.prefixLength ?: 0)

            when (getConfigType()) {
                WifiAdvancedConfig.DHCP -> {
                    // In org.json, put with a null value removes the key, so the readers later
                    // find these fields absent.
                    put(IpAddress_JsonKey, null)
                    put(Gateway_JsonKey, null)
                    put(DnsServers_JsonKey, null)
                }
                WifiAdvancedConfig.STATIC -> {
                    put(IpAddress_JsonKey, linkAddress?.address?.hostAddress)
                    put(Gateway_JsonKey, staticIpConfig.gateway?.hostAddress)
                    put(
                        DnsServers_JsonKey,
                        JSONArray(staticIpConfig.dnsServers.map { it?.hostAddress })
                    )
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    private fun JSONObject.fromJSON(ssid: WifiSSID): WifiConfiguration? {
        val psk = optString(PreSharedKey_JsonKey) ?: return null
        val hiddenSSID = optBoolean(HiddenNetwork_JsonKey, false)

        optInt(SerializationVersion_JsonKey, 0)
        val ipAddress = getIPAddress(this)
        val subnetMask = getSubnetMask(this)
        val gateway = getGateway(this)
        val dnsServers = getDnsServers(this)

        val wifiConfiguration = WifiConfiguration().apply {
            SSID = ssid.value
            preSharedKey = psk
            this.hiddenSSID = hiddenSSID
        }
        // subnetMask is never null here, because the private getter always returns an address. A
        // DHCP entry has no ip_address, so ipAddress is null and the code falls through to
        // clearAdvancedInfo.
        if (ipAddress != null && subnetMask != null && gateway != null && dnsServers.isNotEmpty()) {
            val success = wifiConfiguration.setAdvancedInfo(
                ipAddress,
                subnetMask,
                gateway,
                dnsServers
            )
            // If setAdvancedInfo reports failure, the fallback below clears the static settings
            // rather than returning a partly applied configuration.
            if (success) {
                return wifiConfiguration
            }
        }

        // There isn't valid static IP configuration, so clear it to make sure we use the default config
        wifiConfiguration.clearAdvancedInfo()

        return wifiConfiguration
    }

    internal companion object {
        /**
         * This is the preferences file name. Renaming it leaves every saved network behind in the
         * old file.
         */
        private const val SHARED_PREFERENCES_NAME = "wifi_config_store"

        // Serialized WifiConfigurationStore model version.
        private const val CurrentSerializationVersion = 0

        private const val PreSharedKey_JsonKey = "pre_shared_key"
        private const val HiddenNetwork_JsonKey = "hidden_key"
        private const val SerializationVersion_JsonKey = "version"
        const val IpAddress_JsonKey = "ip_address"
        const val Gateway_JsonKey = "gateway"
        const val DnsServers_JsonKey = "dns_servers"
        const val SubNetMask_JsonKey = "subnet_mask"
        /**
         * Treats a missing, empty or blank value as null, so callers test only for null.
         */
        private fun JSONObject?.getStringFromJSON(key: String) =
            this?.optString(key)?.takeIf { it.isNotBlank() }
    }
}
