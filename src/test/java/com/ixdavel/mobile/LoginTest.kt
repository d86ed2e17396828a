/*
 * Robolectric tests of the login screen: field validation, a rejected password, and a successful
 * admin login.
 */
package com.ixdavel.mobile

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With nothing stored the app starts on login; the admin logs in and goes on to choose a business. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : SetupTestBase() {
    @Test fun emptyFieldsShowTheirMessages() {
        launch()
        assertEquals("login", dest())
        tap(R.id.btnLogin)
        // The email check runs first, so the password error appears only once an email is typed.
        assertEquals("Please enter email address", find<EditText>(R.id.etEmail).error.toString())
        type(R.id.etEmail, "admin@example.com")
        tap(R.id.btnLogin)
        assertEquals("Please enter password", find<EditText>(R.id.etPassword).error.toString())
    }

    @Test fun wrongPasswordShowsTheServersMessage() {
        launch()
        type(R.id.etEmail, "admin@example.com"); type(R.id.etPassword, "wrong")
        tap(R.id.btnLogin)
        // The toast shows the server's own message, and the app stays on login.
        assertEquals("Invalid email or password", toast())
        assertEquals("login", dest())
    }

    @Test fun goodLoginStoresTheAdminAndGoesToChooseBusiness() {
        launch()
        type(R.id.etEmail, "admin@example.com"); type(R.id.etPassword, "secret")
        tap(R.id.btnLogin, 3000)
        assertEquals("select_business", dest())
        assertEquals("admin@example.com", prefs.loggedInAdmin?.login_email)
        // A successful login also keeps the admin password; the drawer test uses it to confirm the
        // sync mode change.
        assertEquals("secret", prefs.eposAdminPassword)
    }
}
