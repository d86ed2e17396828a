/*
 * Covers the settings screen's destructive actions, each reached from the dashboard after a staff
 * user is stored. Each test taps the settings tile, picks factory reset or erase all orders,
 * confirms, then types the admin password that store() saved. Factory reset must clear local
 * orders when the server agrees and keep them when it refuses. Erase all orders must clear orders
 * but leave reservations.
 */
package com.ixdavel.mobile

import android.view.View
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.Reservation
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.ui.dashboard.DashboardDirections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Factory reset from the settings screen after the confirm and password dialogs. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : SetupTestBase() {
    @Test fun factoryResetCallsTheServerAndWipesTheLocalOrders() {
        store(pulled = true); prefs.saveLoggedInUser(User(id = "1", username = "sam")); launch()
        db.orderDao().insert(Order(unique_id = "local-1"))
        // The settings screen is opened through the nav controller directly, not by tapping the
        // dashboard.
        activity.navController.navigate(DashboardDirections.actionDashboardToSettingsActivity()); StartApp.runLooper(500)
        tap(R.id.constSettings, 300)
        assertEquals(View.VISIBLE, find<View>(R.id.constFactoryReset).visibility)
        // find prefers the dialog on top, so each btnConfirm tap hits the button of whichever
        // dialog is showing at that moment.
        tap(R.id.txtFactoryReset, 300); tap(R.id.btnConfirm, 300)
        type(R.id.etEnterPassword, "secret"); tap(R.id.btnConfirm, 3000)
        assertNull(db.orderDao().viewByUniqueId("local-1"))
        // One more confirm is needed to get back to the dashboard.
        tap(R.id.btnConfirm, 500)
        assertEquals("dashboard", dest())
    }

    @Test fun erasingAllOrdersKeepsTheReservations() {
        store(pulled = true); prefs.saveLoggedInUser(User(id = "1", username = "sam")); launch()
        db.orderDao().insert(Order(unique_id = "local-1")); db.reservationDao().insert(Reservation(id = "r-1"))
        activity.navController.navigate(DashboardDirections.actionDashboardToSettingsActivity()); StartApp.runLooper(500)
        tap(R.id.constSettings, 300); tap(R.id.txtEraseAllOrder, 300); tap(R.id.btnConfirm, 300)
        type(R.id.etEnterPassword, "secret"); tap(R.id.btnConfirm, 3000)
        assertNull(db.orderDao().viewByUniqueId("local-1"))
        assertEquals("r-1", db.reservationDao().view("r-1")?.id)
    }

    @Test fun aFactoryResetTheServerRefusesKeepsTheLocalOrders() {
        store(pulled = true); prefs.saveLoggedInUser(User(id = "1", username = "sam")); launch()
        db.orderDao().insert(Order(unique_id = "local-1"))
        activity.navController.navigate(DashboardDirections.actionDashboardToSettingsActivity()); StartApp.runLooper(500)
        // The business id is changed only after launch, so startup runs with business 1 and only
        // the reset request carries 99.
        prefs.saveBusinessId("99") // no such business: the server answers 400
        tap(R.id.constSettings, 300); tap(R.id.txtFactoryReset, 300); tap(R.id.btnConfirm, 300)
        type(R.id.etEnterPassword, "secret"); tap(R.id.btnConfirm, 3000)
        // The order survives only if nothing is wiped locally when the server refuses.
        assertEquals("local-1", db.orderDao().viewByUniqueId("local-1")?.unique_id)
    }
}
