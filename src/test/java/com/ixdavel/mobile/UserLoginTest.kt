/*
 * Checks the staff user list after a pull. Both stored users appear, the header shows the business
 * name and a non-empty date and time, and tapping the second row opens set_pin headed with that
 * user's username.
 */
package com.ixdavel.mobile

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The staff users of the database with the date, time and business; a tap opens the PIN pad. */
@RunWith(RobolectricTestRunner::class)
class UserLoginTest : SetupTestBase() {
    @Test fun theUsersAreListedAndATapOpensThePinPad() {
        store(pulled = true); storeUsers(); launch()
        assertEquals("userLogin", dest())
        assertEquals(2, find<RecyclerView>(R.id.rvUserList).adapter!!.itemCount)
        assertEquals("Corner Bistro", find<TextView>(R.id.tvSelectText).text.toString())
        assertTrue(find<TextView>(R.id.txtDate).text.isNotEmpty() && find<TextView>(R.id.txtTime).text.isNotEmpty())
        // Row 1 is expected to be maria because storeUsers inserts sam first and maria second; the
        // heading check rests on that order.
        row(R.id.rvUserList, 1).performClick(); StartApp.runLooper(1000)
        assertEquals("set_pin", dest())
        assertEquals("maria", find<TextView>(R.id.tvHeading).text.toString())
    }
}
