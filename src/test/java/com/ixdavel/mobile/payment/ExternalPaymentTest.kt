/*
 * Tests the dashboard's external payment options: card reader, MOTO and pay by link. recorded()
 * reads every OrderExternalPayment row through raw SQL as (amount, payment_status) pairs, so
 * stored results are checked apart from the UI. A reader payment of 12.50 must be stored as
 * Approved, and a lone decimal point must be refused with a toast. MOTO must end in Payment Failed
 * with an error mentioning stripe.com and store nothing. A payment link must be sent, listed as
 * pending and resent once.
 */
package com.ixdavel.mobile.payment

import android.widget.TextView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.StartApp.Companion.runLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The dashboard's external payment: card reader, MOTO and pay by link. */
@RunWith(RobolectricTestRunner::class)
class ExternalPaymentTest : PaymentTestBase() {
    /**
     * generateSequence stops at the first null, which comes once moveToNext passes the last row;
     * use closes the cursor afterward.
     */
    private fun recorded() = db.openHelper.readableDatabase.query("SELECT amount, payment_status FROM OrderExternalPayment").use { c ->
        generateSequence { if (c.moveToNext()) c.getFloat(0) to c.getString(1) else null }.toList()
    }

    @Test fun aCardReaderPaymentIsRecordedWithTheAmountEntered() {
        externalPayment()
        tap(R.id.txtCardReader)
        confirm("12.50")
        // The 6000 ms gives the reader time to answer before the approval title is read.
        tap(R.id.btnConfirm, 6000)
        assertEquals("Payment Approved", text(R.id.tvTitle))
        tap(R.id.btnConfirm, 3000)
        assertEquals(listOf(12.5f to "Approved"), recorded())
    }

    @Test fun aLoneDecimalPointForTheReaderIsRefused() {
        externalPayment()
        tap(R.id.txtCardReader)
        confirm(".")
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any>(), recorded())
    }

    @Test fun motoRunsUpToStripesServersAndShowsTheirError() {
        externalPayment()
        tap(R.id.txtMoto)
        type(R.id.edtAmount, "9.99"); type(R.id.etCardNumber, "4242424242424242"); type(R.id.etExpDate, "12/30"); type(R.id.etCvv, "123")
        tap(R.id.btnPay, 8000)
        assertEquals("Payment Failed", text(R.id.tvTitle))
        assertTrue(text(R.id.tvInfo), text(R.id.tvInfo).contains("stripe.com"))
        assertEquals(emptyList<Any>(), recorded())
    }

    @Test fun aPaymentLinkIsSentListedAndResent() {
        externalPayment()
        tap(R.id.txtPayByLink)
        type(R.id.etAmount, "15.00"); type(R.id.etPhone, "07000000001")
        tap(R.id.btnSend, 3000)
        assertEquals("Payment link sent successfully", ShadowToast.getTextOfLatestToast())
        // The long wait lets the payment links list come to show the new link at row 1.
        runLooper(15000)
        val link = row(find(R.id.rvPaymentLinks), 1)
        assertEquals("£15.00 pending", "${link.findViewById<TextView>(R.id.tvAmount).text} ${link.findViewById<TextView>(R.id.tvStatus).text}")
        tapRow(R.id.rvPaymentLinks, 1, R.id.btnResend, 2000)
        // The stub's payment-message data for business 1 is read directly; a resend_count of 1
        // shows the resend reached the server.
        assertTrue(java.net.URL(stub.baseUrl() + "epos/tiffintom/payment-message/?business_id=1").readText().contains("\"resend_count\":1"))
    }
}
