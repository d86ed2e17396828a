/*
 * Robolectric test of the admin logout from the staff user list. It checks that confirming clears
 * the stored session and returns to the login screen.
 */
package com.ixdavel.mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The admin logs out from the staff user list. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest : SetupTestBase() {
    @Test fun confirmingClearsTheAdminAndReturnsToLogin() {
        store(pulled = true); prefs.saveUserTokens("t", "r"); launch()
        tap(R.id.constLogout, 300)
        tap(R.id.tvConfirmLogout)
        assertEquals("login", dest())
        // Logout clears the admin, the staff user, the business, the "x-token" token and the pull
        // status, which together make the app start on login again.
        assertNull(prefs.loggedInAdmin); assertNull(prefs.loggedInUser); assertNull(prefs.businessId)
        assertNull(prefs.getUserToken("x-token"))
        assertFalse(prefs.pullStatus)
    }
}
