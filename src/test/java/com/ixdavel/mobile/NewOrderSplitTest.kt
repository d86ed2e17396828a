/*
 * Checks splitting the bill of a dine-in order of three garlic breads (13.50) from the checkout,
 * either evenly by persons or by item into named groups, both stored as order splits. openSplit
 * builds the order and opens the dialog. groups, shown, pick and move compare each item's stored
 * split with what the dialog lists, and they wait with until because the dialog loads and saves in
 * the background. Each split is then paid through the checkout's cash or card path, and the
 * receipts are read from the print job files.
 */
package com.ixdavel.mobile

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.data.model.OrderItemAddon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/** The bill split evenly between persons or by item into groups, saved with the order. */
@RunWith(RobolectricTestRunner::class)
class NewOrderSplitTest : NewOrderExtrasTestBase() {
    /** A dine-in order of three garlic breads, 13.50, and the split dialog opened from the checkout, given ms to load. */
    private fun openSplit(ms: Long = 1500, before: () -> Unit = {}) {
        // before runs after the items exist but before the checkout opens, so any data it changes
        // is what the split dialog loads.
        openNewOrder(); addProduct(0, table = 0); addProduct(0); addProduct(0); before()
        tap(R.id.clProductTotal)
        tapMenu(R.id.rvOrderAction, "Split Bill", ms)
    }

    /** Quantity of the order's items per group name (null: not split). */
    private fun groups() = items().groupBy { db.orderSplitDao().view(it._order_split_id)?.group_name }.mapValues { it.value.sumOf { i -> i.quantity } }

    @Test fun anEvenSplitIsSavedAsOneGroupPerPersonInWholePennies() {
        openSplit()
        type(R.id.etNoOfGuest, "4")
        // 13.50 over 4 is 3.375. Three guests get 3.38 and the last gets the rest, 13.50 - 10.14 =
        // 3.36, so the parts add up to the total.
        assertEquals(listOf("Guest 1 £3.38", "Guest 2 £3.38", "Guest 3 £3.38", "Guest 4 £3.36"), charges(R.id.rvGuestList))
        tap(R.id.btnSplitCheckout, 3000)
        assertEquals("person", saved().split_type)
        assertEquals(listOf("Person 1" to 3.38f, "Person 2" to 3.38f, "Person 3" to 3.38f, "Person 4" to 3.36f), db.orderSplitDao().list(screen.order!!._id)!!.map { it.group_name to it.total })
        tap(R.id.ivCloseCheckout); tap(R.id.clProductTotal, 3000)
        // Back at the checkout, the stored person groups are offered as the choices to pay.
        assertEquals(listOf("Person 1", "Person 2", "Person 3", "Person 4"), (0..3).map { row(find(R.id.rvGuest), it).findViewById<RadioButton>(R.id.rbTitle).text.toString() })
    }

    /** Cash for the selected split's due, at the checkout, the change (if any) acknowledged. */
    private fun payCash(amount: String) {
        // Row 0 is cash. The amount goes into the dialog's entry field, and btnConfirm submits it.
        tapRow(R.id.rvPaymentType, 0, R.id.clPaymentItem); tap(R.id.btnCartCheckout)
        type(R.id.etEnterPassword, amount); tap(R.id.btnConfirm, 2000)
        // Paying more than is due brings a second dialog titled Change, which also needs
        // confirming.
        if (text(R.id.tvTitle).startsWith("Change")) tap(R.id.btnConfirm, 2000)
        paymentDone()
    }

    /**
     * Closes the topmost showing payment dialog, if there is one, then lets 3 seconds pass.
     */
    private fun paymentDone() { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.findViewById<View>(R.id.ivPaymentClose)?.performClick(); pass(3000) }

    @Test fun payingASplitClosesOnlyThatSplitAndTheLastOneCompletesTheOrder() {
        val jobs = Files.createTempDirectory("jobs").toFile().also { System.setProperty("printer.jobs", it.path) }
        // Returns the newest job file by name and empties the directory, so the next call sees
        // only the next receipt.
        val receipt = { jobs.listFiles()!!.maxBy { it.name }.readText().also { jobs.listFiles()!!.forEach(File::delete) } }
        openSplit()
        type(R.id.etNoOfGuest, "2")
        tap(R.id.btnSplitCheckout, 3000)
        // Two person splits of 6.75 each, in their stored order.
        val (p1, p2) = db.orderSplitDao().list(screen.order!!._id)!!.map { it._id }
        payCash("10.00")
        assertEquals(listOf(p1 to 6.75f), db.orderPaymentDao().list(screen.order!!._id).map { it._order_split_id to it.amount })
        // Only the first split is marked paid; the second still owes its 6.75.
        assertEquals(listOf(6.75f to 6.75f, 6.75f to 0f), listOf(p1, p2).map { db.orderSplitDao().view(it)!!.run { total to paid_amount } })
        // With one split paid the order has status 7; after the second is paid it moves to 5.
        assertEquals("7", saved().order_status_id)
        // 10.00 cash against 6.75 due leaves 3.25, which the receipt prints on its CHANGE line.
        receipt().let { assertTrue(it, it.lines().any { l -> l.contains("|CHANGE") && l.endsWith(" 3.25") }) }
        tap(R.id.clProductTotal, 3000); tapRow(R.id.rvGuest, 1, R.id.rbTitle)
        // Picks the second split, then pays by card (row 1) through manual entry.
        tapRow(R.id.rvPaymentType, 1, R.id.clPaymentItem); tap(R.id.btnCartCheckout); tap(R.id.cvManual, 2000); paymentDone()
        assertEquals(listOf(p1, p2), db.orderPaymentDao().list(screen.order!!._id).map { it._order_split_id })
        assertEquals("5", saved().order_status_id)
        receipt().let { assertTrue(it, it.contains("|Card Payment : 6.75") && !it.contains("|CHANGE")) }
    }

    @Test fun theCheckoutOfASplitOrderListsEachPaymentMethodOnce() {
        openSplit()
        type(R.id.etNoOfGuest, "2")
        tap(R.id.btnSplitCheckout, 3000)
        val list = find<RecyclerView>(R.id.rvPaymentType)
        val names = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tvPaymentName).text }
        // Each payment method is listed once even though the order has two splits.
        assertEquals(listOf("Cash", "Card"), names.map { it.toString() })
    }

    /** The quantity a list of the split dialog shows. */
    private fun shown(list: Int) = find<RecyclerView>(list).let { l -> (0 until l.adapter!!.itemCount).sumOf { row(l, it).findViewById<TextView>(R.id.tvSplitItemPrice).text.toString().toInt() } }

    /** Picks the group at pos, then waits till its items are shown. */
    private fun pick(pos: Int, group: String) { tapRow(R.id.rvAddGuest, pos, R.id.rbTitle); until { shown(R.id.rvOrderedItems) == (groups()[group] ?: 0) } }

    /** Moves one unit of the first item of a list to or from the group picked, then waits till the groups are stored and shown. */
    private fun move(list: Int, group: String, stored: Map<String?, Int>) {
        // A tap on a row moves one unit. until waits for the stored groups and both lists to match
        // the expected map before asserting.
        tapRow(list, 0)
        until { groups() == stored && shown(R.id.rvOrderedItems) == (stored[group] ?: 0) && shown(R.id.rvRemainingItems) == (stored[null] ?: 0) }
        assertEquals(stored, groups())
    }

    @Test fun itemsMoveBetweenGroupsOneUnitAtATimeKeepingTheirQuantitiesAndAddons() {
        // Adds a 0.50 addon to the only item and updates its stored total. ms 0 means the split
        // dialog's load has not yet run when the test goes on.
        openSplit(0) { items().single().let { db.orderItemAddonDao().insert(OrderItemAddon(_order_item_id = it._id, price = .5f, total = .5f, quantity = 1)); db.orderItemDao().updateOrderItemTotal(it._id, 1.5f, 0f) } }
        tap(R.id.btnSplitItems) // before the dialog's load is back, as a quick user would
        until { find<RecyclerView>(R.id.rvAddGuest).adapter!!.itemCount == 2 && shown(R.id.rvRemainingItems) == 3 }
        // After clOptions, row 2 is removed, and the later checks see only Guest 1 and Guest 2.
        tap(R.id.clOptions); tapRow(R.id.rvAddGuest, 2, R.id.ivRemoveGroup)
        // Three units start unsplit. Each move takes one unit, so Guest 1 goes to 1 and then 2
        // while the unsplit count falls to 2 and then 1.
        move(R.id.rvRemainingItems, "Guest 1", mapOf("Guest 1" to 1, null to 2))
        move(R.id.rvRemainingItems, "Guest 1", mapOf("Guest 1" to 2, null to 1))
        pick(1, "Guest 2")
        move(R.id.rvRemainingItems, "Guest 2", mapOf("Guest 1" to 2, "Guest 2" to 1))
        pick(0, "Guest 1")
        // Moving from rvOrderedItems returns a unit to the unsplit list.
        move(R.id.rvOrderedItems, "Guest 1", mapOf("Guest 1" to 1, "Guest 2" to 1, null to 1))
        move(R.id.rvOrderedItems, "Guest 1", mapOf("Guest 2" to 1, null to 2))
        // Guest 1 is empty again at 0. Guest 2 holds one unit at 5.00, which is the 4.50 bread
        // plus its 0.50 addon.
        assertEquals(listOf(0f, 5f), db.orderSplitDao().list(screen.order!!._id)!!.map { it.total })
        // Dividing the item into rows kept an addon on every row and priced each unit at 5.00.
        assertTrue(items().all { it.total == it.quantity * 5f && db.orderItemAddonDao().list(it._id).size == 1 })
        tap(R.id.btnSplitCheckout, 3000); tap(R.id.clProductTotal, 3000)
        assertEquals("order_item", saved().split_type)
        assertEquals(listOf("Guest 1", "Guest 2"), (0..1).map { row(find(R.id.rvGuest), it).findViewById<RadioButton>(R.id.rbTitle).text.toString() })
    }
}
