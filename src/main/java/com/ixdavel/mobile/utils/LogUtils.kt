/*
 * Writes all given values, joined by single spaces, to the error log under the tag "LogUtils"; a
 * null value prints as "null".
 */
package com.ixdavel.mobile.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(vararg messages: Any?) {
        Log.e("LogUtils", messages.joinToString(" "))
    }
}
