/*
 * Reports whether the device has an active network on a usable transport, which
 * ConnectivityInterceptor uses to decide whether requests may go out. Before reading the active
 * network's capabilities, isOnline refreshes the system service handles from the application
 * context on every call, so callers need no setup step.
 */
package com.ixdavel.mobile.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.ixdavel.mobile.ui.base.MyApp

class WifiService {

    private lateinit var wifiManager: WifiManager

    private lateinit var connectivityManager: ConnectivityManager


    /**
     * Method to initialize all necessary manager
     * @param context application context
     */
    fun initializeWithApplicationContext(context: Context) {

        wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }


    /**
     * Method to check internet connection availability
     * @return true if internet is available else false
     */
    fun isOnline(): Boolean {
        // Re-reading the services on each call means the lateinit fields are always set before
        // they are used.
        initializeWithApplicationContext(MyApp.ourInstance)

        // With no active network, the capabilities come back null and the result is false.
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

        if (networkCapabilities != null) {
            // Cellular, Wi-Fi or Ethernet gives true; any other transport falls through to false.
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    return true
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    return true
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        val instance = WifiService()
    }

}
