/*
 * Tests the PIN pad reached from the staff list; openPad stores a pulled device with two users and
 * taps the first row. Entering 1, 2, 3 must reach the dashboard with user sam and its permissions
 * stored. Entering 4, 5, 6 must keep the pad open, show the error in the cancel colour, clear the
 * field and store no user.
 */
package com.ixdavel.mobile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A staff user logs in with the PIN pad. */
@RunWith(RobolectricTestRunner::class)
class SetPinTest : SetupTestBase() {
    private fun openPad() {
        store(pulled = true); storeUsers(); launch()
        row(R.id.rvUserList, 0).performClick(); StartApp.runLooper(1000)
    }

    @Test fun theRightPinStoresTheUserAndGoesToTheDashboard() {
        openPad()
        // The longer wait after the third digit covers the check that the full PIN sets off.
        tap(R.id.btn1, 100); tap(R.id.btn2, 100); tap(R.id.btn3, 3000)
        assertEquals("dashboard", dest())
        assertEquals("sam", prefs.loggedInUser!!.username)
        assertNotNull(prefs.eposUserPermission)
    }

    @Test fun aWrongPinShakesAndShowsTheError() {
        openPad()
        // After one digit the field shows it, so the empty field asserted later shows the wrong
        // PIN cleared it.
        tap(R.id.btn4, 100); assertEquals("4", find<EditText>(R.id.etPin).text.toString())
        tap(R.id.btn5, 100); tap(R.id.btn6, 3000)
        assertEquals("set_pin", dest())
        assertEquals("Incorrect PIN - Please Try Again", find<TextView>(R.id.tvSelectText).text.toString())
        assertEquals(activity.getColorStateList(R.color.cancel_color), find<View>(R.id.view1).backgroundTintList)
        assertEquals("", find<EditText>(R.id.etPin).text.toString())
        assertNull(prefs.loggedInUser)
    }
}
