/*
 * Tests paying an order on the card reader from the checkout, using PaymentTestBase's order and
 * checkout steps. The printer.jobs property points printed jobs at a temp directory, so the single
 * file there is the receipt. Approval must store one payment of the amount due, set the order
 * status and print a merchant copy with that amount. A declined card must store nothing.
 */
package com.ixdavel.mobile.payment

import com.ixdavel.mobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

/** An order paid on the card reader chosen at the checkout; a declined card reported as declined. */
@RunWith(RobolectricTestRunner::class)
class CardReaderOrderTest : PaymentTestBase() {
    private fun payOnTheReader() {
        orderAndCheckout()
        checkout(1)
        tap(R.id.cvCardReader)
        // The check passed in asserts that no payment has been stored yet.
        confirmOnTheReader { assertEquals(0, payments().size) }
    }

    @Test fun aPaidCardIsApprovedStoredAndItsReceiptHandedOn() {
        // The jobs directory is set before paying, so the one file found in it afterward is this
        // payment's receipt.
        val jobs = Files.createTempDirectory("jobs").toFile().also { System.setProperty("printer.jobs", it.path) }
        payOnTheReader()
        assertEquals("Payment Approved", text(R.id.tvTitle))
        tap(R.id.btnConfirm, 3000)
        val payment = payments().single()
        // The payment must be stored under method id "9" with the whole order total.
        assertEquals("9" to order().total, payment.payment_method_id to payment.amount)
        assertTrue(payment.txn_id!!.startsWith("pi_standin"))
        assertEquals("5", order().order_status_id)
        assertEquals("Is Customer Copy required?", text(R.id.tvTitle))
        assertTrue(jobs.listFiles()!!.single().readText().let { it.contains("|Merchant Copy") && it.contains("|%.2f GBP".format(order().total)) })
    }

    @Test fun theRestPaidOnTheReaderIsTheAmountOnItsReceipt() {
        orderAndCheckout()
        val total = order().total
        checkout()
        confirm("2.00")
        paymentDone()
        // The jobs directory is set only after the 2.00 part payment, so its single file is the
        // reader's receipt for the rest.
        val jobs = Files.createTempDirectory("jobs").toFile().also { System.setProperty("printer.jobs", it.path) }
        reopenCheckout()
        checkout(1)
        tap(R.id.cvCardReader)
        confirmOnTheReader()
        tap(R.id.btnConfirm, 3000)
        val receipt = jobs.listFiles()!!.single().readText()
        // The receipt must show the total minus 2.00 and not the full total; for example, a 9.50
        // order must print 7.50 GBP.
        assertTrue(receipt, receipt.contains("|%.2f GBP".format(total - 2f)) && !receipt.contains("|%.2f GBP".format(total)))
    }

    @Test fun aDeclinedCardIsReportedAsDeclinedAndNothingIsPaid() {
        // With this card number in cardreader.card, the reader answers with the decline message
        // checked below.
        System.setProperty("cardreader.card", "4000000000000002")
        payOnTheReader()
        assertEquals("Your card was declined.", text(R.id.tvMessage))
        tap(R.id.btnCancel, 2000)
        assertEquals("Payment Declined", text(R.id.tvTitle))
        assertEquals(0, payments().size)
    }
}
