/*
 * Publishes connectivity as LiveData. On becoming active it posts whether there is an active
 * network and registers for default-network callbacks, which post true when a network becomes
 * available and false when it is lost. When the last observer leaves, it unregisters. postValue is
 * used because these callbacks run off the main thread.
 */
package com.ixdavel.mobile.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/** Tells whether a default network is up, while observed. */
class NetworkWatcher(context: Context) : LiveData<Boolean>() {
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(true)
        override fun onLost(network: Network) = postValue(false)
    }

    override fun onActive() {
        postValue(cm.activeNetwork != null)
        cm.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() = cm.unregisterNetworkCallback(callback)
}
