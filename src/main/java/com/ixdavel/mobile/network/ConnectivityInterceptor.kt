package com.ixdavel.mobile.network

import com.ixdavel.mobile.ui.base.MyApp
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Internet Connectivity Interceptor , fails the request when no network is available
 */
class ConnectivityInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // Throwing IOException stops the request before it is sent, and the caller sees it as an
        // ordinary network failure.
        if (!WifiService.instance.isOnline()) {
            MyApp.ourInstance
            throw IOException("No internet connection")
        }
        MyApp.ourInstance
        return chain.proceed(chain.request())
    }
}
