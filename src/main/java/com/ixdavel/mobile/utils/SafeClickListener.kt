package com.ixdavel.mobile.utils

import android.os.SystemClock
import android.view.View

/** Drops clicks that come within a second of the last one taken. */
class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    private var lastTimeClicked = 0L

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < 1000) return
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
