/*
 * Robolectric tests of the settings drawer opened from the staff user list. openRow opens the
 * drawer and taps one of its rows by position. The tests cover changing the sync mode behind the
 * admin password, enabling the toggles, and switching business through to a staff PIN login.
 */
package com.ixdavel.mobile

import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings drawer of the staff user list. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest : SetupTestBase() {
    private fun openRow(pos: Int) {
        tap(R.id.constSettings, 300)
        row(R.id.rvNavItems, pos).performClick(); StartApp.runLooper(300)
    }

    /**
     * rb1 chooses the mode that asks for the admin password. "SECRET" is refused because the check
     * is case-sensitive, and "secret" is the password the login test stores. The value is saved as
     * "Auto"; lockTable compares it with "auto" ignoring case.
     */
    @Test fun theSyncModeChangesOnlyWithTheAdminPassword() {
        store(pulled = true); launch()
        openRow(0)
        find<RadioButton>(R.id.rb1).isChecked = true
        tap(R.id.btnApplySetting, 300)
        type(R.id.etEnterPassword, "SECRET"); tap(R.id.tvConfirm, 300)
        assertEquals("Invalid password", toast())
        assertEquals("manual", prefs.orderSyncMode)
        type(R.id.etEnterPassword, "secret"); tap(R.id.tvConfirm, 300)
        assertEquals("Auto", prefs.orderSyncMode)
    }

    /**
     * Rows 1 and 2 are set through rb1 and Apply. The assertion follows only opening row 4, and
     * covers all three flags. Row 3 goes to business selection.
     */
    @Test fun callerIdRemoteDeviceUsbReaderAndChangeBusiness() {
        store(pulled = true); launch()
        openRow(1); find<RadioButton>(R.id.rb1).isChecked = true; tap(R.id.btnApplySetting, 300)
        openRow(2); find<RadioButton>(R.id.rb1).isChecked = true; tap(R.id.btnApplySetting, 300)
        openRow(4)
        assertTrue(prefs.callerIdEnableStatus && prefs.remoteDeviceEnableStatus && prefs.isUbEnableStatus)
        row(R.id.rvNavItems, 3).performClick(); StartApp.runLooper(1000)
        assertEquals("select_business", dest())
    }

    /**
     * The staff list appears only after the second business is chosen and both next steps are
     * taken. The first user there logs in with PIN 7, 8, 9 and is "lee".
     */
    @Test fun changingTheBusinessPullsItsStaffWhoCanLogIn() {
        store(pulled = true); loginAdmin(); storeUsers(); launch()
        openRow(3)
        until { activity.findViewById<RecyclerView>(R.id.rvBusinessList)?.adapter?.itemCount == 2 }
        row(R.id.rvBusinessList, 1).performClick(); StartApp.runLooper(300)
        tap(R.id.btnNext)
        // The long wait covers pulling the new business's data.
        tap(R.id.btnNext, 8000)
        until { activity.findViewById<RecyclerView>(R.id.rvUserList)?.adapter?.itemCount ?: 0 > 0 }
        row(R.id.rvUserList, 0).performClick(); StartApp.runLooper(1000)
        tap(R.id.btn7, 100); tap(R.id.btn8, 100); tap(R.id.btn9, 3000)
        assertEquals("dashboard", dest())
        assertEquals("lee", prefs.loggedInUser!!.username)
    }
}
