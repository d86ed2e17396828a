package com.ixdavel.mobile

import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 20: the bill split evenly between persons or by item into groups, saved with the order. */
@RunWith(RobolectricTestRunner::class)
class NewOrderSplitTest : NewOrderExtrasTestBase() {
    /** A dine-in order of three garlic breads, 13.50, and the split dialog opened from the checkout. */
    private fun openSplit() {
        openNewOrder(); addProduct(0, table = 0); addProduct(0); addProduct(0)
        tap(R.id.clProductTotal)
        tapMenu(R.id.rvOrderAction, "Split Bill")
    }

    /** Quantity of the order's items per group name (null: not split). */
    private fun groups() = items().groupBy { db.orderSplitDao().view(it._order_split_id)?.group_name }.mapValues { it.value.sumOf { i -> i.quantity } }

    @Test fun anEvenSplitIsSavedAsOneGroupPerPerson() {
        openSplit()
        type(R.id.etNoOfGuest, "3")
        assertEquals(listOf("Guest 1 £4.50", "Guest 2 £4.50", "Guest 3 £4.50"), charges(R.id.rvGuestList))
        tap(R.id.btnSplitCheckout, 3000)
        assertEquals("person", saved().split_type)
        assertEquals(listOf("Person 1" to 4.5f, "Person 2" to 4.5f, "Person 3" to 4.5f), db.orderSplitDao().list(screen.order!!._id)!!.map { it.group_name to it.total })
        tap(R.id.ivCloseCheckout); tap(R.id.clProductTotal, 3000)
        assertEquals(listOf("Person 1", "Person 2", "Person 3"), (0..2).map { row(find(R.id.rvGuest), it).findViewById<RadioButton>(R.id.rbTitle).text.toString() })
    }

    @Test fun itemsMoveBetweenGroupsOneUnitAtATimeKeepingTheirQuantities() {
        openSplit()
        tap(R.id.btnSplitItems)
        tapRow(R.id.rvRemainingItems, 0); tapRow(R.id.rvRemainingItems, 0)
        tapRow(R.id.rvAddGuest, 1, R.id.rbTitle)
        tapRow(R.id.rvRemainingItems, 0)
        assertEquals(mapOf("Guest 1" to 2, "Guest 2" to 1), groups())
        tapRow(R.id.rvAddGuest, 0, R.id.rbTitle)
        tapRow(R.id.rvOrderedItems, 0)
        assertEquals(mapOf("Guest 1" to 1, "Guest 2" to 1, null to 1), groups())
        tapRow(R.id.rvOrderedItems, 0)
        assertEquals(mapOf("Guest 2" to 1, null to 2), groups())
        assertEquals(listOf(0f, 4.5f), db.orderSplitDao().list(screen.order!!._id)!!.map { it.total })
        tap(R.id.btnSplitCheckout, 3000); tap(R.id.clProductTotal, 3000)
        assertEquals("order_item", saved().split_type)
        assertEquals(listOf("Guest 1", "Guest 2"), (0..1).map { row(find(R.id.rvGuest), it).findViewById<RadioButton>(R.id.rbTitle).text.toString() })
    }
}
