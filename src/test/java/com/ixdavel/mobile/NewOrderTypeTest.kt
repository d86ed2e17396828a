/*
 * Checks how a new order gets its type: dine-in by picking a table, takeaway and delivery from the
 * radio buttons, a waiting order posted by another till, and a change of type on an existing
 * order. The change tests look up order ids in the database to show that the same order is
 * rewritten and no copy is made. They also check that the delivery charge is dropped and then
 * restored as the type moves away from delivery and back.
 */
package com.ixdavel.mobile

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.ui.base.MyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Order types: dine-in at a table from the picker, takeaway, delivery, waiting, and a change of type. */
@RunWith(RobolectricTestRunner::class)
class NewOrderTypeTest : NewOrderTestBase() {
    @Test fun dineInTakesAFreeTableWhichStaysLockedWhileTheOrderIsOpen() {
        MyApp.ourInstance.myPreferences.saveOrderSyncMode("auto")
        openNewOrder()
        addProduct(0, table = 0)
        assertEquals("1", screen.order!!.order_type_id)
        assertEquals("1", screen.order!!.table_id)
        assertEquals(listOf("Garlic Bread"), items().map { it.product_name })
        // The picked table is locked while the order is open and unlocked after back leaves the
        // screen.
        assertTrue(db.tableDao().view("1")!!.locked)
        screen.onBackPressed(); runLooper(3000)
        assertFalse(db.tableDao().view("1")!!.locked)
    }

    @Test fun deliveryNeedsTheCustomerThenShowsDeliveryPrices() {
        openNewOrder()
        tap(R.id.rbDelivery)
        assertEquals(View.VISIBLE, find<View>(R.id.clDelivery).visibility)
        // Saving with an empty form is refused, with an error on the name field.
        tap(R.id.btnSave)
        assertEquals("Please enter customer name", find<EditText>(R.id.etFirstName).error.toString())
        type(R.id.etFirstName, "Jo Bloggs"); type(R.id.etMobile, "07000000001"); type(R.id.etPostcode, "EX1 1AA")
        tap(R.id.btnSave, 4000)
        assertEquals("3", screen.order!!.order_type_id)
        assertEquals("Jo Bloggs", screen.order!!.customer_name)
        // On delivery the garlic bread shows its delivery price, 5.00 instead of 4.50.
        assertEquals(listOf("Garlic Bread £5.00"), products())
    }

    @Test fun aTakeawayOrderChangedToDeliveryThenDineInIsConvertedNotDuplicated() {
        openNewOrder()
        tap(R.id.rbTakeaway); tap(R.id.btnSave, 4000)
        assertEquals("2", screen.order!!.order_type_id)
        assertEquals(listOf("Garlic Bread £4.50"), products())
        addProduct(0)
        val id = screen.order!!._id
        // btnConfirm accepts the change of type on the existing order before the customer form is
        // filled.
        tap(R.id.rbDelivery); tap(R.id.btnConfirm)
        type(R.id.etFirstName, "Jo Bloggs"); type(R.id.etMobile, "07000000001"); type(R.id.etPostcode, "EX1 1AA")
        tap(R.id.btnSave, 4000)
        assertEquals(id, screen.order!!._id)
        // No row at the next id shows that the change did not insert a second order.
        assertEquals(null, db.orderDao().view(id + 1))
        assertEquals("3", db.orderDao().view(id)!!.order_type_id)
        assertEquals("Jo Bloggs" to "EX1 1AA", db.customerDao().view(db.orderDao().view(id)!!._customer_id)!!.run { name to postcode })
        // Collection leads to the table picker here. Row 1 gives table 2 and makes the order type
        // 1.
        tap(R.id.rbCollection); tap(R.id.btnConfirm); tapRow(R.id.rvTableList, 1, ms = 4000)
        assertEquals(null, db.orderDao().view(id + 1))
        assertEquals("1", db.orderDao().view(id)!!.order_type_id)
        assertEquals("2", db.orderDao().view(id)!!.table_id)
        assertEquals(listOf("Garlic Bread"), items().map { it.product_name })
    }

    @Test fun aDeliveryOrderChangedToDineInOrTakeawayDropsItsDeliveryCharge() {
        openNewOrder()
        tap(R.id.rbDelivery)
        type(R.id.etFirstName, "Jo Bloggs"); type(R.id.etMobile, "07000000001"); type(R.id.etPostcode, "EX1 1AA")
        tap(R.id.btnSave, 4000)
        addProduct(0)
        val order = { db.orderDao().view(screen.order!!._id)!! }
        assertEquals(1.5f, order().delivery_charge)
        tap(R.id.rbCollection); tap(R.id.btnConfirm); tapRow(R.id.rvTableList, 0, ms = 4000)
        // Leaving delivery zeroes the charge, so the total equals the subtotal again.
        assertEquals(0f to order().sub_total, order().run { delivery_charge to total })
        // Back on delivery, saving the form again restores the 1.50 charge.
        tap(R.id.rbDelivery); tap(R.id.btnConfirm); tap(R.id.btnSave, 4000)
        assertEquals(1.5f, order().delivery_charge)
        tap(R.id.rbTakeaway); tap(R.id.btnConfirm); tap(R.id.btnSave, 4000)
        assertEquals(0f to order().sub_total, order().run { delivery_charge to total })
    }

    @Test fun aWaitingOrderOpensFromTheDashboardUnderTakeaway() {
        // Posts an order of type 5 to the stub backend, which the dashboard then lists.
        serverOrder("""{"unique_id":"wait-1","order_type_id":"5","order_status_id":"1","total":9,
            "order_items":[{"product_id":"2","product_name":"Margherita Pizza","quantity":1,"price":9,"total":9}]}""")
        openNewOrder(fromOrders = true)
        assertEquals("5", screen.order!!.order_type_id)
        // An order of type 5 is shown with the takeaway button checked.
        assertTrue(find<RadioButton>(R.id.rbTakeaway).isChecked)
        assertEquals(listOf("Margherita Pizza"), items().map { it.product_name })
    }
}
