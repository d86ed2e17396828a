/*
 * Watches Wi‑Fi and Ethernet connection states and link properties from ConnectivityRepository and
 * records each change as a single trace through TraceLogger. init() must be called to start the
 * four flow collectors, which run in a scope built on the injected dispatcher. Each handler turns
 * a state into an Event. logEvent then pairs that Event with a Wi‑Fi or Ethernet Context, starts
 * the trace and ends it at once with success. The only mutable state is lastKnownWifiEvent, which
 * lets a repeated Wi‑Fi state on the same SSID be logged as a property change rather than a new
 * connection. logWifiConnectionEventAttempt is a separate entry point that logs one connection
 * attempt with success or an error.
 */
package com.stripe.core.connectivity

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import com.stripe.core.logging.TraceLogger
import com.stripe.proto.model.observability.schema.connectivity.Context
import com.stripe.proto.model.observability.schema.connectivity.EthernetContext
import com.stripe.proto.model.observability.schema.connectivity.Event
import com.stripe.proto.model.observability.schema.connectivity.NetworkConnected
import com.stripe.proto.model.observability.schema.connectivity.NetworkLost
import com.stripe.proto.model.observability.schema.connectivity.NetworkProperties
import com.stripe.proto.model.observability.schema.connectivity.NetworkPropertiesChanged
import com.stripe.proto.model.observability.schema.connectivity.Payload
import com.stripe.proto.model.observability.schema.connectivity.WifiConnected
import com.stripe.proto.model.observability.schema.connectivity.WifiConnectionAttempt
import com.stripe.proto.model.observability.schema.connectivity.WifiConnectivityChanged
import com.stripe.proto.model.observability.schema.connectivity.WifiContext
import com.stripe.proto.model.observability.schema.connectivity.WifiDisconnected
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Initializes a monitor of connections that events are then logged from using [TraceLogger].
 */
internal class ConnectivityLogger(
  private val connectivityRepository: ConnectivityRepository,
  private val wifiConnectConfigurationStore: WifiConfigurationStore,
  private val traceLogger: TraceLogger,
  dispatcher: CoroutineDispatcher
) {

  /**
   * Holds the last Wi‑Fi state seen by onWifiConnectionStatusChanged. It is null until the first
   * emission, so the first Connected state is always logged as a new connection.
   */
  private var lastKnownWifiEvent: WifiConnection? = null
  /**
   * Every collector launched in init() runs in this scope, and so on the injected dispatcher.
   */
  private val scope: CoroutineScope = CoroutineScope(dispatcher)

  companion object {
    // Both trace kinds use this service name. State events use EVENT_METHOD and connection
    // attempts use WIFI_CONNECTION_EVENT_METHOD.
    private const val SERVICE = "connectivity"
    private const val EVENT_METHOD = "event"
    private const val WIFI_CONNECTION_EVENT_METHOD = "connection_attempt"

    internal fun makeEthernetContext(): Context {
      return Context(ethernet_context = EthernetContext())
    }

    // When no configuration is known, every bitmask field becomes an empty list rather than null.
    // Both MAC addresses are passed through unchanged.
    internal fun makeWifiContext(
      wifiMacAddress: String,
      routerMacAddress: String,
      wifiConfiguration: WifiConfiguration?
    ): Context {
      return Context(
        wifi_context = WifiContext(
          mac_address = wifiMacAddress,
          network_mac_address = routerMacAddress,
          key_management_bitmask = wifiConfiguration?.let {
            WifiConfigurationUtilities.getSupportedKeys(it)
          } ?: emptyList(),
          protocols_bitmask = wifiConfiguration?.let {
            WifiConfigurationUtilities.getSupportedProtocols(it)
          } ?: emptyList(),
          auth_algorithms_bitmask = wifiConfiguration?.let {
            WifiConfigurationUtilities.getAuthAlgorithms(it)
          } ?: emptyList(),
          pairwise_ciphers_bitmask = wifiConfiguration?.let {
            WifiConfigurationUtilities.getPairwiseCiphers(it)
          } ?: emptyList(),
          group_ciphers_bitmask = wifiConfiguration?.let {
            WifiConfigurationUtilities.getGroupCiphers(it)
          } ?: emptyList()
        )
      )
    }
  }

  /**
   * Each call starts an independent collector, so calling init() more than once starts another set
   * of collectors on the same scope.
   */
  fun init() {
    connectivityRepository
      .getWifiConnectionFlow()
      .onEach { onWifiConnectionStatusChanged(it) }
      .launchIn(scope)

    connectivityRepository
      .getNetworkLinkPropertiesFlow(connectivityType = ConnectivityType.WIFI)
      .onEach { onWifiNetworkLinkPropertiesChanged(it) }
      .launchIn(scope)

    connectivityRepository
      .getEthernetConnectionFlow()
      .onEach { onEthernetConnectionStatusChanged(it) }
      .launchIn(scope)

    connectivityRepository
      .getNetworkLinkPropertiesFlow(connectivityType = ConnectivityType.ETHERNET)
      .onEach { onEthernetNetworkLinkPropertiesChanged(it) }
      .launchIn(scope)
  }

  private fun onWifiConnectionStatusChanged(wifiConnection: WifiConnection) {
    val lastKnownEventSSID = (lastKnownWifiEvent as? WifiConnection.Connected)?.ssid?.value
    val currentSSID = (wifiConnection as? WifiConnection.Connected)?.ssid?.value

    // Distinguish between two events:
    // A) Device has only connected to the same access point. In this case all we want to do is log
    // that WifiConnectivity was updated.
    // B) else we are connecting to a new SSID.
    if (lastKnownEventSSID != null && lastKnownEventSSID == currentSSID) {
      // This branch is reached only when the current state is Connected, since currentSSID is
      // non-null there, so toProto never meets Unknown here.
      logWifiConnectionPropertiesChangedEvent(wifiConnection)
    } else {
      logWifiConnectionEvent(wifiConnection)
    }
    // The field is updated after logging, including for Unknown. An Unknown between two Connected
    // states on the same SSID therefore makes the second one log as a new connection.
    lastKnownWifiEvent = wifiConnection
  }

  // Handles a case where we are already connected to some access point and some of the parameters
  // of the connection have changed, but the device reconnected to the same access point.
  private fun logWifiConnectionPropertiesChangedEvent(wifiConnection: WifiConnection) {
    logEvent(
      event = Event(
        wifi_connectivity_changed = WifiConnectivityChanged(wifiConnection.toProto(wifiConnectConfigurationStore))
      ),
      connectivityType = ConnectivityType.WIFI
    )
  }

  // Handles case where we are connecting to a different access point.
  private fun logWifiConnectionEvent(wifiConnection: WifiConnection) {
    val event = when (wifiConnection) {
      is WifiConnection.Connected ->
        Event(network_connected = NetworkConnected(wifiConnection.toProto(wifiConnectConfigurationStore)))
      is WifiConnection.Disconnected ->
        Event(network_lost = NetworkLost())
      is WifiConnection.Unknown -> {
        // Unknown states log nothing, which also keeps toProto from throwing for them.
        return
      }
    }
    logEvent(event = event, connectivityType = ConnectivityType.WIFI)
  }

  private fun onWifiNetworkLinkPropertiesChanged(linkProperties: NetworkLinkProperties?) {
    onNetworkLinkPropertiesChanged(linkProperties, connectivityType = ConnectivityType.WIFI)
  }

  private fun onEthernetNetworkLinkPropertiesChanged(linkProperties: NetworkLinkProperties?) {
    onNetworkLinkPropertiesChanged(linkProperties, connectivityType = ConnectivityType.ETHERNET)
  }

  private fun onNetworkLinkPropertiesChanged(
    linkProperties: NetworkLinkProperties?,
    connectivityType: ConnectivityType
  ) {
    // A null link-properties emission is ignored and produces no trace.
    linkProperties ?: return
    val event = Event(network_properties_changed = NetworkPropertiesChanged(linkProperties.toProto()))

    logEvent(event, connectivityType)
  }

  private fun onEthernetConnectionStatusChanged(ethernetConnection: EthernetConnection) {
    // There is no same-link check as there is for Wi‑Fi, so every Connected emission logs
    // network_connected with an empty EthernetConnection message.
    val event = when (ethernetConnection) {
      is EthernetConnection.Connected ->
        Event(
          network_connected = NetworkConnected(
            ethernet = com.stripe.proto.model.observability.schema.connectivity.EthernetConnection()
          )
        )
      is EthernetConnection.Disconnected ->
        Event(network_lost = NetworkLost())
      is EthernetConnection.Unknown -> {
        return
      }
    }
    logEvent(event, connectivityType = ConnectivityType.ETHERNET)
  }

  // Logs the event as a standalone trace together with the context of the connection type.
  private fun logEvent(
    event: Event,
    connectivityType: ConnectivityType
  ) {
    // The Wi‑Fi context reads the MAC addresses and configuration from the repository when the
    // event is logged, not when the state was emitted.
    val context = when (connectivityType) {
      ConnectivityType.WIFI ->
        makeWifiContext(
          wifiMacAddress = connectivityRepository.wifiMacAddress,
          routerMacAddress = connectivityRepository.routerMacAddress,
          wifiConfiguration = connectivityRepository.connectedWifiConfiguration
        )
      ConnectivityType.ETHERNET -> makeEthernetContext()
    }

    val trace = traceLogger.startTrace(
      service = SERVICE,
      method = EVENT_METHOD,
      payload = Payload(
        event = event,
        context = context
      )
    )

    // The trace is ended straight after it starts, so each state change is recorded as a
    // successful trace with no further data.
    traceLogger.endTraceWithSuccess(trace, null, null)
  }

  fun logWifiConnectionEventAttempt(scanResult: ScanResult, result: WifiAuthenticationResult) {
    // A None result logs nothing. Success ends the trace with success, and any other result ends
    // it with an error message naming that result.
    if (result == WifiAuthenticationResult.None) {
      return
    }

    val trace =
      traceLogger.startTrace(
        service = SERVICE,
        method = WIFI_CONNECTION_EVENT_METHOD,
        payload =
        Payload(
          Event(
            connection_attempt = with(scanResult) {
              // The attempt records the scan result's SSID, BSSID and capabilities. No Context is
              // passed to Payload here, unlike in logEvent.
              WifiConnectionAttempt(
                SSID,
                BSSID,
                capabilities
              )
            }
          )
        )
      )

    if (result == WifiAuthenticationResult.Success) {
      traceLogger.endTraceWithSuccess(trace, null, null)
    } else {
      traceLogger.endTraceWithErrorMessage(trace, "Failed to connect: $result")
    }
  }
}

/**
 * Converts a repository Wi‑Fi state to the proto form. Unknown throws, so callers must filter it
 * out first.
 */
internal fun WifiConnection.toProto(
  wifiConnectConfigurationStore: WifiConfigurationStore
): com.stripe.proto.model.observability.schema.connectivity.WifiConnection {
  return when (this) {
    is WifiConnection.Connected -> {
      // Address fields are looked up in the configuration store by SSID, and an empty string is
      // used wherever the store returns null. DNS servers are joined with commas, so two servers
      // give "a,b" and none gives an empty string. UNSUPPORTED security is sent as an empty
      // string, while other values use their enum name.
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
      throw IllegalStateException("Should be filtered out.")
    }
  }
}

/**
 * Replaces each null address with an empty string. Each DNS server keeps its position in the list
 * even when its host address is null, so two servers with one null give ["a", ""].
 */
internal fun NetworkLinkProperties.toProto(): NetworkProperties {
  return NetworkProperties(
    ip_address = ipAddress ?: "",
    dns_servers = this.dnsServers.map { it.hostAddress ?: "" },
    subnet_mask = this.subnetMask?.hostAddress ?: "",
    gateway = this.gateway?.hostAddress ?: "",
  )
}
