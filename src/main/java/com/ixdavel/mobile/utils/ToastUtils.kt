/*
 * Gathers static helpers for short toasts, long toasts and snackbars. Each one does nothing when
 * its context is null.
 */
package com.ixdavel.mobile.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

object ToastUtils {
    @JvmStatic
    fun makeToast(context: Context?, message: String?) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun makeLongToast(context: Context?, message: String?) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun makeSnackToast(activity: Context?, message: String?) = com.ixdavel.mobile.utils.makeSnackToast(activity, message)

    @JvmStatic
    fun showSnackBar(activity: Activity?, view: View?, message: String) {
        // The activity is only checked for null; the snackbar is anchored to view and shown for
        // the long duration.
        if (activity != null && view != null) Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }
}
