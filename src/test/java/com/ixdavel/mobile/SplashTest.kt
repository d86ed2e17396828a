/*
 * Checks the route the splash takes from stored state alone. No business leads to select_business,
 * and no device leads to registerDevice. Pulled with no staff user leads to userLogin, and a
 * stored staff user leads to the dashboard. A stale admin token answered with 401 must end on
 * login with the admin and the business id cleared.
 */
package com.ixdavel.mobile

import com.ixdavel.mobile.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The splash routes by what is stored (nothing stored → login: LoginTest; not pulled → pull: PullDataTest). */
@RunWith(RobolectricTestRunner::class)
class SplashTest : SetupTestBase() {
    @Test fun anAdminWithoutABusinessChoosesOne() {
        store(business = false, device = false); launch()
        assertEquals("select_business", dest())
    }

    @Test fun aBusinessWithoutAnApprovedDeviceRegistersIt() {
        store(device = false); launch()
        assertEquals("registerDevice", dest())
    }

    @Test fun pulledWithAnApprovedDeviceAndNoStaffUserListsTheUsers() {
        store(pulled = true); launch()
        assertEquals("userLogin", dest())
    }

    @Test fun aLoggedInStaffUserGoesToTheDashboard() {
        store(pulled = true); prefs.saveLoggedInUser(User(id = "1", username = "sam")); launch()
        assertEquals("dashboard", dest())
    }

    @Test fun a401FromTheServerLogsTheAdminOut() {
        // The token "expired" makes the server answer 401, which is what clears the admin and
        // business id.
        store(pulled = true); prefs.saveAdminTokens("expired", null); launch()
        assertEquals("login", dest())
        assertNull(prefs.loggedInAdmin)
        assertNull(prefs.businessId)
    }
}
