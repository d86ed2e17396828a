/*
 * Checks the extra charges at checkout: a discount by percent or by amount typed on the dialog's
 * keypad, a tip, a manual service charge, an automatic discount that starts at a minimum subtotal,
 * and voucher redemption. Each test builds its order with the shared helpers and opens a dialog
 * from the checkout actions or the options menu. It then reads the charges list, the cart total
 * and the stored order. keys maps '1' to '9' onto keypad rows 0 to 8, '0' onto row 10, and 'b'
 * onto the blank key in row 9.
 */
package com.ixdavel.mobile

import android.widget.EditText
import com.ixdavel.mobile.data.model.OrderPayment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Discount, tips and the manual service charge from the checkout and the options; vouchers. */
@RunWith(RobolectricTestRunner::class)
class NewOrderDiscountTest : NewOrderExtrasTestBase() {
    /** Types on the dialog's keypad: digits, or 'b' for its blank key. */
    private fun keys(s: String) = s.forEach { c ->
        if (c == 'b') tapRow(R.id.rvNumbers, 9, R.id.const_double_00, 200) else tapRow(R.id.rvNumbers, if (c == '0') 10 else c - '1', R.id.card_number, 200)
    }

    /** A dine-in order of two garlic breads, 9.00. */
    private fun twoGarlicBreads() { openNewOrder(); addProduct(0, table = 0); addProduct(0) }

    /**
     * Worked numbers: 10% off 9.00 is 0.90, the flat tip is 2.00, and a 10% service charge on 9.00
     * is 0.90. So 9.00 - 0.90 + 2.00 + 0.90 = 11.00.
     */
    @Test fun discountByPercentTipsAndServiceChargeAreAddedToTheCart() {
        twoGarlicBreads()
        tap(R.id.clProductTotal)
        tapMenu(R.id.rvOrderAction, "Discount")
        keys("10"); tap(R.id.btnApplyDiscount, 3000)
        tap(R.id.clOptions); tapMenu(R.id.rvOptionMenu, "TIPS")
        // clFlat switches the dialog from percent to a flat amount before the 2 is typed.
        tap(R.id.clFlat, 300); keys("2"); tap(R.id.btnApplyDiscount, 3000)
        tap(R.id.clOptions); tapMenu(R.id.rvOptionMenu, "SERVICE CHARGE")
        keys("10"); tap(R.id.btnApplyDiscount, 3000)
        assertEquals(listOf("Subtotal £9.00", "Discount £0.90", "Gratuity £2.00", "Service Charge £0.90"), charges())
        assertEquals("£11.00", text(R.id.tvCartTotal))
        assertEquals(11f, saved().total)
    }

    /**
     * No discount shows at 9.00. After four more units, six breads at 4.50 make 27.00, and the 10%
     * discount of 2.70 appears, leaving 24.30.
     */
    @Test fun thePulledAutomaticDiscountAppliesFromItsMinimumSubtotal() {
        twoGarlicBreads()
        tap(R.id.clProductTotal)
        assertEquals(listOf("Subtotal £9.00"), charges())
        // Each tap on the plus of the first cart row adds one unit, and 3000 ms lets the totals
        // recompute.
        repeat(4) { tapRow(R.id.rvCartSelectedItems, 0, R.id.ivCartPlus, 3000) }
        assertEquals(listOf("Subtotal £27.00", "Discount £2.70"), charges())
        assertEquals(24.3f, saved().total)
    }

    @Test fun aDiscountByAmountIsTakenAsTypedAndAPercentOver100IsRefused() {
        twoGarlicBreads()
        tap(R.id.clProductTotal)
        tapMenu(R.id.rvOrderAction, "Discount")
        // There is no wait after this tap: the refusal toast is read at once, and no discount is
        // applied.
        keys("150"); tap(R.id.btnApplyDiscount)
        assertEquals("The discount percentage cannot exceed 100.", ShadowToast.getTextOfLatestToast())
        // Typing 1 and then the blank key leaves the amount at 1, so here the blank key adds
        // nothing.
        tap(R.id.clFlat, 300); keys("1b")
        assertEquals("1", text(R.id.etDiscountAmount))
        tap(R.id.btnApplyDiscount, 3000)
        assertEquals(listOf("Subtotal £9.00", "Discount £1.00"), charges())
    }

    /**
     * A tip by percent is taken of a zero subtotal, so it is stored as 0.
     */
    @Test fun aTipByPercentOnAnEmptyOrderIsNothing() {
        openNewOrder()
        tap(R.id.rbTakeaway); tap(R.id.btnSave, 4000)
        tap(R.id.constraintLayout4); tapMenu(R.id.rvOptionMenu, "TIPS")
        keys("10"); tap(R.id.btnApplyDiscount, 3000)
        assertEquals(0f, saved().gratuity)
    }

    @Test fun aStoredVoucherPaysItsAmountOnce() {
        twoGarlicBreads()
        tap(R.id.constraintLayout4); tapMenu(R.id.rvOptionMenu, "REDEEM VOUCHER")
        // A stored payment of voucher 1 on another order id makes the next check of that code
        // report it as used.
        val used = OrderPayment(_order_id = 99, payment_method_id = "5", voucher_id = "1", amount = 5f).also { it._id = db.orderPaymentDao().insert(it).toInt() }
        listOf("NOPE" to "Invalid voucher code", "WELCOME5" to "Voucher already used").forEach { (code, error) ->
            type(R.id.etVoucher, code); tap(R.id.btnSave)
            assertEquals(error, find<EditText>(R.id.etVoucher).error.toString())
        }
        db.orderPaymentDao().delete(used) // it was redeemed on another order
        // WELCOME5 is still in the field, so it is tried again; now it is free and pays 5.00,
        // leaving 9.00 - 5.00 = 4.00.
        tap(R.id.btnSave, 3000)
        assertEquals("£4.00", text(R.id.txtCartGrandTotalValue))
        // Exactly one voucher payment is stored for this order, so redeeming did not add it twice.
        assertEquals(listOf(5f to "1"), db.orderPaymentDao().list(screen.order!!._id).map { it.amount to it.voucher_id })
        tap(R.id.clProductTotal)
        assertEquals(listOf("Subtotal £9.00", "Voucher £5.00"), charges())
    }
}
