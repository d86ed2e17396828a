/*
 * Robolectric tests take a new dine-in order to checkout through PaymentTestBase's helpers and pay
 * it in steps, reopening the table's order from the dashboard between payments. They then read the
 * order and its payments back from the local database. One test instead checks the table timer
 * against a server-style timestamp.
 */
package com.ixdavel.mobile.payment

import com.ixdavel.mobile.R
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.service.SingleOrderUploaderService
import com.ixdavel.mobile.ui.base.MyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** Paying an order at the checkout, in part and in full. */
@RunWith(RobolectricTestRunner::class)
class OrderPaymentTest : PaymentTestBase() {
    @Test fun cashInPartLeavesTheRestDueThenChangeIsShownAndTheOrderCompletes() {
        orderAndCheckout()
        val total = order().total
        checkout()
        confirm("2.00")
        assertEquals("7", order().order_status_id)
        assertEquals(2f, order().total_paid)
        paymentDone()
        reopenCheckout()
        checkout()
        // The due line is the total less the 2.00 already paid, so a total of 8.50 would show Due:
        // £6.50.
        assertEquals("Due: £${"%.2f".format(total - 2f)}", text(R.id.tvInfo))
        confirm("10.00")
        // Tendering 10.00 on top of the 2.00 gives change of 12 minus the total, £3.50 for 8.50.
        // The second stored payment is still only the amount due, not the 10.00 handed over.
        assertEquals("Change: £${"%.2f".format(12f - total)}", text(R.id.tvTitle))
        tap(R.id.btnConfirm)
        paymentDone()
        assertEquals(listOf(2f, total - 2f), payments().map { it.amount })
        assertEquals(listOf("1", "1"), payments().map { it.payment_method_id })
        assertEquals("5", order().order_status_id)
        assertEquals("Vacant", db.tableDao().view(order().table_id)!!.status)
        // Drains Robolectric's queue of started services until it yields null, and looks for the
        // single-order uploader among them.
        assertTrue(generateSequence { shadowOf(MyApp.ourInstance).nextStartedService }.any { it.component?.className == SingleOrderUploaderService::class.java.name })
        assertTrue(screen!!.isFinishing)
    }

    @Test fun theCheckoutCountsTheTablesMinutesFromAServerTimeInMicroseconds() {
        orderAndCheckout()
        // created_at becomes the current time in the JVM's default zone, with a six-digit fraction
        // and Z, and the timer must read it as 0 Mins.
        db.orderDao().update(order().apply { created_at = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date()) + ".999999Z" })
        reopenCheckout()
        assertEquals("0 Mins", text(R.id.txtTime))
    }

    @Test fun aChequePaysTheRestAgainstTheOrderTotal() {
        orderAndCheckout()
        val total = order().total
        tap(R.id.ivCloseCheckout)
        tap(R.id.clProductTotal)
        checkout()
        confirm("1.00")
        paymentDone()
        reopenCheckout()
        checkout(1)
        tap(R.id.cvCheque)
        confirm("CHQ-0042")
        paymentDone()
        // Cash 1.00 first, then the cheque for the rest: method ids 1 and 3 with amounts 1 and
        // total - 1.
        assertEquals(listOf("1" to 1f, "3" to total - 1f), payments().map { it.payment_method_id to it.amount })
        assertEquals(listOf("CHQ-0042"), payments().mapNotNull { it.cheque_number })
        assertEquals("5", order().order_status_id)
    }
}
