/*
 * Walks the sign-up screens with nothing stored: signup, then signup_form, then select_business;
 * the business detail screen is then opened by id and its set-pin button checked. The second test
 * shows that without an admin the business list request fails with a toast, the list stays empty
 * and no pull starts.
 */
package com.ixdavel.mobile

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The UI-only sign-up screens as the code joins them. */
@RunWith(RobolectricTestRunner::class)
class SignupTest : SetupTestBase() {
    @Test fun signupScreensLeadToChooseABusinessAndTheDetailToThePinPad() {
        launch()
        tap(R.id.tvSignup); assertEquals("signup", dest())
        tap(R.id.llEmail); assertEquals("signup_form", dest())
        tap(R.id.btnSignup); assertEquals("select_business", dest())
        // The detail screen is opened by its id, after which btnSetPin must lead to set_pin with
        // an empty heading.
        activity.navController.navigate(R.id.user_business_detail); StartApp.runLooper(500)
        tap(R.id.btnSetPin); assertEquals("set_pin", dest())
        assertEquals("", find<TextView>(R.id.tvHeading).text.toString())
    }

    @Test fun withNoAdminTheSignupPathEndsAtTheServersRefusalOfTheBusinessList() {
        launch()
        // The 3000 ms after the last tap lets the refused business request come back before the
        // toast and list are read.
        tap(R.id.tvSignup); tap(R.id.llEmail); tap(R.id.btnSignup, 3000)
        assertEquals("select_business", dest())
        assertEquals("Error occurred while login", toast())
        assertEquals(0, find<RecyclerView>(R.id.rvBusinessList).adapter!!.itemCount)
        assertFalse(visited.contains("pullData"))
    }
}
