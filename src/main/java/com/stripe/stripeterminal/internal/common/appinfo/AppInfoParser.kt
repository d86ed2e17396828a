package com.stripe.stripeterminal.internal.common.appinfo

import android.content.Context
import android.content.pm.PackageManager

/**
 * Exposes lookup operations against an Android app's metadata
 */
internal class AppInfoParser(private val context: Context) {
    companion object {
        const val ENABLE_READER_LOGGING_KEY = "com.stripe.stripeterminal.enable_reader_logging"
        const val ENABLE_SHOPIFY_KEY = "com.stripe.stripeterminal.enable_shopify_readers"
        const val ENABLE_WISEPAD_3S_KEY = "com.stripe.stripeterminal.enable_wisepad3s"
        const val IS_REACT_NATIVE_SDK_KEY = "com.stripe.stripeterminal.is_react_native"
        const val REACT_NATIVE_SDK_VERSION_KEY = "com.stripe.stripeterminal.react_native_sdk_version"
    }

    /**
     * @return The metadata boolean value associated with [key], or false if not found
     */
    fun getMetadataBoolean(key: String): Boolean =
        runCatching {
            // Any failure of the package lookup, a missing metadata bundle or an absent key yields
            // false, never an exception.
            context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            ).metaData?.getBoolean(key) ?: false
        }.getOrDefault(defaultValue = false)

    /**
     * @return The metadata string value associated with [key], or null if not found
     */
    fun getMetadataString(key: String): String? =
        runCatching {
            // A failed lookup, a missing metadata bundle and an unset key all yield null, so
            // callers cannot tell them apart.
            context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            ).metaData?.getString(key)
        }.getOrNull()

    /**
     * @return The version name of the app
     */
    fun getAppVersion(): String? =
        runCatching {
            // A failed lookup returns an empty string, not null; null only comes through when
            // versionName itself is null.
            @Suppress("BlockingMethodInNonBlockingContext")
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrDefault("")
}
