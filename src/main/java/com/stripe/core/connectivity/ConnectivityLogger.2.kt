package com.stripe.core.connectivity

import com.stripe.proto.model.observability.schema.connectivity.NetworkProperties
import com.stripe.proto.model.observability.schema.connectivity.WifiConnected
import com.stripe.proto.model.observability.schema.connectivity.WifiDisconnected

/**
 * Missing values become empty strings: UNSUPPORTED security, and any IP, mask or gateway the store
 * lacks. DNS servers are comma-joined, so an empty list gives "".
 */
internal fun WifiConnection.toProto(
    wifiConnectConfigurationStore: WifiConfigurationStore
): com.stripe.proto.model.observability.schema.connectivity.WifiConnection {
    return when (this) {
        is WifiConnection.Connected -> {
            com.stripe.proto.model.observability.schema.connectivity.WifiConnection(
                wifi_connected = WifiConnected(
                    ssid = ssid.value,
                    signal_level = signalLevel,
                    num_signal_levels = numSignalLevels,
                    frequency = frequency,
                    security = wifiSecurity.name.takeIf { wifiSecurity != WifiSecurity.UNSUPPORTED } ?: "",
                    ip_address = wifiConnectConfigurationStore.getIPAddress(ssid)?.hostAddress ?: "",
                    subnet_mask = wifiConnectConfigurationStore.getSubnetMask(ssid)?.hostAddress ?: "",
                    gateway = wifiConnectConfigurationStore.getGateway(ssid)?.hostAddress ?: "",
                    dns_servers = wifiConnectConfigurationStore.getDnsServers(ssid).joinToString(","),
                ),
            )
        }
        WifiConnection.Disconnected -> {
            com.stripe.proto.model.observability.schema.connectivity.WifiConnection(
                wifi_disconnected = WifiDisconnected(),
            )
        }
        is WifiConnection.Unknown -> {
            // Callers must drop Unknown before converting, because this branch always throws.
            throw IllegalStateException("Should be filtered out.")
        }
    }
}

/**
 * Null fields become empty strings. A DNS server without a host address stays in the list as "",
 * so the count matches dnsServers.
 */
internal fun NetworkLinkProperties.toProto(): NetworkProperties {
    return NetworkProperties(
        ip_address = ipAddress ?: "",
        dns_servers = this.dnsServers.map { it.hostAddress ?: "" },
        subnet_mask = this.subnetMask?.hostAddress ?: "",
        gateway = this.gateway?.hostAddress ?: "",
    )
}
