package com.ixdavel.mobile.network

import com.ixdavel.mobile.ui.base.MyApp
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored auth headers (the admin's on request_for=admin calls, else the user's) and
 * keeps the tokens a response carries.
 */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val prefs = MyApp.ourInstance.myPreferences
        val forAdmin = chain.request().url.queryParameter("request_for") == "admin"
        val builder = chain.request().newBuilder()
        (if (forAdmin) prefs.getAdminAuthToken() else prefs.getUserAuthToken()).forEach { (k, v) -> builder.header(k, v) }
        val response = chain.proceed(builder.build())
        val xToken = response.header("x-token") ?: return response
        if (forAdmin) prefs.saveAdminTokens(xToken, response.header("x-refresh-token"))
        else prefs.saveUserTokens(xToken, response.header("x-refresh-token"))
        return response
    }
}
