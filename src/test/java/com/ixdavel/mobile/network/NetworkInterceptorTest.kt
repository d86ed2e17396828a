/*
 * Checks the client's token handling against the stub. A stored stale admin token is sent and
 * refused with 401. An admin sign-in replaces it with the token the response carries, and the next
 * business list call then succeeds.
 */
package com.ixdavel.mobile.network

import com.ixdavel.mobile.SetupTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkInterceptorTest : SetupTestBase() {
    @Test
    fun sendsTheStoredAdminTokenAndKeepsTheOneAResponseCarries() {
        val api = RetrofitClientInstance.retrofitInstance!!.create(InterfaceAPI::class.java)
        prefs.saveAdminTokens("stale", null)
        assertEquals(401, api.fetchBusinessList().execute().code())
        api.checkSignIn(hashMap = hashMapOf("username" to "admin@example.com", "password" to "secret")).execute()
        // Only the change away from the stale token is asserted, not the new value.
        assertNotEquals("stale", prefs.getAdminToken("x-token"))
        assertEquals(200, api.fetchBusinessList().execute().code())
    }
}
