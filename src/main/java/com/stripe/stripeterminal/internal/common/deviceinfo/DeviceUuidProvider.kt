/*
 * Gives the device a stable random identifier. The first call generates a UUID and stores it in
 * private shared preferences, and later calls read the same value back.
 */
package com.stripe.stripeterminal.internal.common.deviceinfo

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import java.util.UUID

private const val SHARED_PREFS = "stripe_terminal_shared_prefs"
private const val PREF_UNIQUE_ID = "pref_unique_id"

internal fun getDeviceUuid(context: Context): String {
    val sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
    // A stored id is returned as is; a new UUID is created and saved only when none exists yet.
    return sharedPrefs.getString(PREF_UNIQUE_ID, null) ?: (createDeviceUuid(sharedPrefs))
}

private fun createDeviceUuid(sharedPrefs: SharedPreferences): String {
    val uuid = UUID.randomUUID().toString()
    // Because edit runs without commit = true, the change is applied asynchronously, and the value
    // is returned before the write reaches disk.
    sharedPrefs.edit {
        putString(PREF_UNIQUE_ID, uuid)
    }
    return uuid
}
