/*
 * Adapts a suspended caller's continuation into a callback, resuming that caller with whichever
 * UsbDevice the callback receives.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class PermissionCheckResume(
    private val continuation: Continuation<UsbDevice>
) : Function1<UsbDevice, Unit> {

    override fun invoke(p1: UsbDevice) =
        continuation.resume(p1)
}
