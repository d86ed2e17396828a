/*
 * Sends a dine-in order of a starter and a drink to the kitchen and checks what comes out. Print
 * jobs are written as files into the temp directory named by the printer.jobs property, and one
 * ticket is expected per prep location. The test then checks the stored order action, that the
 * upload service was started, and that the screen is finishing.
 */
package com.ixdavel.mobile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.service.SingleOrderUploaderService
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The order sent to the kitchen, a ticket per prep location on its printer, then uploaded on leaving. */
@RunWith(RobolectricTestRunner::class)
class NewOrderSendTest : NewOrderExtrasTestBase() {
    @Test fun sendFullOrderPrintsEachPrepLocationItsItemsAndUploadsTheOrder() {
        val jobs = Files.createTempDirectory("jobs").toFile()
        // The property is set before the order is sent, so the ticket files land in this
        // directory.
        System.setProperty("printer.jobs", jobs.path)
        openNewOrder()
        addProduct(0, table = 0)
        val drinks = find<ViewPager>(R.id.vpCategories).getChildAt(0) as RecyclerView
        row(drinks, 2).findViewById<View>(R.id.tvCategoryName).performClick(); runLooper(2000)
        addProduct(0)
        tap(R.id.rlSendOrder)
        // For an order that has never been sent, the duplicate button is hidden while full order
        // and update are offered.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), listOf(R.id.btnSendFullOrder, R.id.btnSendDuplicateFullOrder, R.id.btnSendOrderUpdate).map { find<View>(it).visibility })
        tap(R.id.btnSendFullOrder, 5000)
        val tickets = jobs.listFiles()!!.sorted().map { it.readText() }
        assertEquals(2, tickets.size)
        // Every ticket must say Full Order and carry only one of the two items, so the garlic
        // bread and the cola are on separate tickets. The joined tickets serve as the failure
        // message.
        assertTrue(tickets.joinToString(), tickets.all { it.contains("Full Order") } && tickets.count { it.contains("1x  GBread") && !it.contains("1x  Cola") } == 1 && tickets.count { it.contains("1x  Cola") && !it.contains("1x  GBread") } == 1)
        assertEquals("1", saved().order_action_id)
        // Drains the shadow's queue of started services and looks for the upload service among
        // them.
        assertTrue(generateSequence { shadowOf(screen).nextStartedService }.any { it.component?.className == SingleOrderUploaderService::class.java.name })
        assertTrue(screen.isFinishing)
    }
}
