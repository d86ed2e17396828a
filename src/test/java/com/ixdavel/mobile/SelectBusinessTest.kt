/*
 * Checks the business list. After an admin login its first row comes from the server, and a tap
 * stores business 1 both as businessId and as the admin's selected_business. Next moves to
 * registerDevice, and going back shows the list again, still with two rows.
 */
package com.ixdavel.mobile

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The businesses come from the server; a tap stores one; Next registers the device; the list does not grow on return. */
@RunWith(RobolectricTestRunner::class)
class SelectBusinessTest : SetupTestBase() {
    @Test fun aTappedBusinessIsStoredAndNextGoesOn() {
        store(business = false, device = false); loginAdmin(); launch()
        assertEquals("Corner Bistro", row(R.id.rvBusinessList, 0).findViewById<TextView>(R.id.tvBusiness).text.toString())
        // runLooper lets the click handlers finish before the stored values are read.
        row(R.id.rvBusinessList, 0).performClick(); StartApp.runLooper(300)
        assertEquals("1", prefs.businessId)
        assertEquals("Corner Bistro", prefs.loggedInAdmin!!.selected_business!!.name)
        tap(R.id.btnNext); assertEquals("registerDevice", dest())
        activity.onBackPressed(); StartApp.runLooper(2000)
        assertEquals("select_business", dest())
        // Two rows after the return show the list was not filled a second time on top of the first
        // load.
        assertEquals(2, find<RecyclerView>(R.id.rvBusinessList).adapter!!.itemCount)
    }
}
