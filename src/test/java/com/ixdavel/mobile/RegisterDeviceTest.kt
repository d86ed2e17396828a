/*
 * Checks device registration from the splash. With an admin logged in and a business chosen but no
 * stored device, the app lands on registerDevice, and the typed name and the ANDROID_ID set first
 * must end up in the stored device.
 */
package com.ixdavel.mobile

import android.provider.Settings
import com.ixdavel.mobile.ui.base.MyApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A named device is saved on the server, stored, and the splash goes on to the pull. */
@RunWith(RobolectricTestRunner::class)
class RegisterDeviceTest : SetupTestBase() {
    @Test fun aNamedDeviceIsRegisteredAndTheSplashGoesOn() {
        // The stored device_id is asserted to equal this ANDROID_ID, so it has to be set before
        // launch.
        Settings.Secure.putString(MyApp.ourInstance.contentResolver, Settings.Secure.ANDROID_ID, "till-0042")
        store(device = false); loginAdmin(); launch()
        assertEquals("registerDevice", dest())
        type(R.id.etDeviceName, "Bar till")
        tap(R.id.btnNext, 8000)
        assertEquals("Bar till", prefs.registeredDevice!!.name)
        assertEquals("till-0042", prefs.registeredDevice!!.device_id)
        // dropWhile cuts the destinations visited before registerDevice, leaving only the route
        // from that screen onward.
        assertEquals(listOf("registerDevice", "splash", "pullData", "splash", "userLogin"), visited.dropWhile { it != "registerDevice" })
    }
}
