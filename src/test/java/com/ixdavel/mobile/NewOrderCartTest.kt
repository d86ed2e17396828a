/*
 * Robolectric tests of the new-order screen's cart, built on NewOrderTestBase's openNewOrder,
 * addProduct, items and screen. The first product on the opening page is Garlic Bread at 4.50, and
 * the tests read its numbers from that: two make 9.00, and adding a misc item at 6.50 makes 11.00.
 * Mains holds the Margherita at 9.00, used for addons and ingredients, and a second sub-category
 * whose first product needs an addon. The remaining tests cover cancelling with a staff PIN and
 * handing the order to the upload service on leaving.
 */
package com.ixdavel.mobile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.service.SingleOrderUploaderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** An item with addons, ingredients and instructions; the cart; a misc item; cancelling; leaving. */
@RunWith(RobolectricTestRunner::class)
class NewOrderCartTest : NewOrderTestBase() {
    /** Opens the Mains category: its first sub-category, Pizza, holds the Margherita. */
    private fun openMains() {
        // The category pager's first page is a RecyclerView of category rows, and row 1 is tapped.
        val page = find<androidx.viewpager.widget.ViewPager>(R.id.vpCategories).getChildAt(0) as RecyclerView
        row(page, 1).findViewById<View>(R.id.tvCategoryName).performClick(); runLooper(2000)
    }

    @Test fun addonsIngredientsAndInstructionsArePricedIntoTheItemForItsQuantity() {
        openNewOrder()
        // Mozzarella on product "2" is repriced to 0.50 before the menu is opened, so the item is
        // priced from the new value.
        db.productIngredientDao().insertMultiple(db.productIngredientDao().listByProduct("2")!!.map { if (it.ingredient_name == "Mozzarella") it.copy(price = 0.5f) else it })
        openMains()
        addProduct(0, table = 0)
        assertEquals("Margherita Pizza", text(R.id.tvCartProductName))
        row(row(find(R.id.rvEditProducts), 0).findViewById(R.id.rvSubAddons), 0).findViewById<View>(R.id.ivPlus).performClick(); runLooper(500)
        tap(R.id.llIngredientsSelect, 500)
        tapRow(R.id.rvIngredients, 0, R.id.ivPlus, 300)
        type(R.id.etInstructions, "Well done")
        tap(R.id.btnEditCartCheckout, 4000)
        val item = items().single()
        assertEquals(11f, item.total) // 9.00 + extra cheese 1.00 + two mozzarella at 0.50
        assertEquals("Well done", item.special_instruction)
        // The addon list holds the group's row ("Extra toppings") as well as the chosen addon
        // ("Extra cheese"), in that order.
        assertEquals(listOf("Extra toppings", "Extra cheese"), db.orderItemAddonDao().list(item._id).map { it.addon_name })
        assertEquals(2, db.orderItemIngredientDao().list(item._id).first { it.ingredient_name == "Mozzarella" }.quantity)
        assertEquals("£11.00", text(R.id.txtCartGrandTotalValue))
        tap(R.id.clProductTotal)
        // Plus in the cart doubles the item with its extras: 11.00 × 2 = 22.00.
        tapRow(R.id.rvCartSelectedItems, 0, R.id.ivCartPlus, 3000)
        assertEquals(22f, items().single().total)
        assertEquals("£22.00", text(R.id.tvCartTotal))
    }

    @Test fun plusMinusEditAndDeleteInTheCartRefreshTheTotals() {
        openNewOrder()
        addProduct(0, table = 0)
        tap(R.id.clProductTotal)
        tapRow(R.id.rvCartSelectedItems, 0, R.id.ivCartPlus, 3000)
        assertEquals(2, items().single().quantity)
        assertEquals("£9.00", text(R.id.tvCartTotal))
        tapRow(R.id.rvCartSelectedItems, 0, R.id.ivCartMinus, 3000)
        assertEquals(1, items().single().quantity)
        tapRow(R.id.rvCartSelectedItems, 0, R.id.clProduct, 1500)
        type(R.id.etInstructions, "No butter"); tap(R.id.btnEditCartCheckout, 4000)
        assertEquals("No butter", items().single().special_instruction)
        tap(R.id.clProductTotal)
        // Minus at quantity 1 deletes the item, and with an empty cart the bottom bar is hidden.
        tapRow(R.id.rvCartSelectedItems, 0, R.id.ivCartMinus, 3000)
        assertEquals(0, items().size)
        assertEquals(View.GONE, find<View>(R.id.clBottomLayout).visibility)
    }

    @Test fun editingOneUnitKeepsTheOtherThroughARefusedSave() {
        openNewOrder()
        openMains()
        // This is the second sub-category of Mains; its first product needs at least one addon,
        // the ketchup row.
        tapRow(R.id.rvSubCategories, 1, R.id.tvCategoryName, 2000)
        addProduct(0, table = 0)
        val ketchup = { row(row(find(R.id.rvEditProducts), 0).findViewById(R.id.rvSubAddons), 0) }
        ketchup().findViewById<View>(R.id.ivPlus).performClick(); runLooper(500)
        tap(R.id.btnEditCartCheckout, 4000)
        tap(R.id.clProductTotal)
        tapRow(R.id.rvCartSelectedItems, 0, R.id.ivCartPlus, 3000)
        tapRow(R.id.rvCartSelectedItems, 0, R.id.clProduct, 1500)
        // The second unit is edited without its required addon. The save is refused with "Addon
        // required", and confirming only closes the dialog. With ketchup added back the save goes
        // through, and the two units still sum to a quantity of 2.
        ketchup().findViewById<View>(R.id.ivMinus).performClick(); runLooper(500)
        tap(R.id.btnEditCartCheckout, 1500)
        assertEquals("Addon required", text(R.id.tvTitle))
        tap(R.id.btnConfirm)
        ketchup().findViewById<View>(R.id.ivPlus).performClick(); runLooper(500)
        tap(R.id.btnEditCartCheckout, 4000)
        assertEquals(2, items().sumOf { it.quantity })
    }

    @Test fun aMiscItemIsAddedFromTheOptions() {
        openNewOrder()
        addProduct(0, table = 0)
        // constraintLayout4 opens the options menu, and its first row adds a misc item.
        tap(R.id.constraintLayout4)
        tapRow(R.id.rvOptionMenu, 0, R.id.clMain)
        type(R.id.etProductName, "Birthday cake"); type(R.id.etProductPrice, "6.50")
        tap(R.id.btnSave, 4000)
        assertEquals(listOf("Garlic Bread", "Birthday cake"), items().map { it.product_name })
        assertEquals("£11.00", text(R.id.txtCartGrandTotalValue))
    }

    /**
     * The wrong PIN 999 leaves the order at status "1". The right PIN, 123, rejects the order with
     * status "10", frees table 1 back to "Vacant" and finishes the screen.
     */
    @Test fun cancelFromTheOptionsRejectsTheOrderWithTheUsersPin() {
        openNewOrder()
        addProduct(0, table = 0)
        tap(R.id.constraintLayout4)
        tap(R.id.tvCancel); tap(R.id.btnConfirm)
        type(R.id.etEnterPassword, "999"); tap(R.id.btnConfirm)
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast())
        assertEquals("1", db.orderDao().view(screen.order!!._id)!!.order_status_id)
        tap(R.id.tvCancel); tap(R.id.btnConfirm)
        type(R.id.etEnterPassword, "123"); tap(R.id.btnConfirm, 3000)
        assertEquals("10", db.orderDao().view(screen.order!!._id)!!.order_status_id)
        assertEquals("Vacant", db.tableDao().view("1")!!.status)
        assertTrue(screen.isFinishing)
    }

    @Test fun leavingSavesTheOrderAndHandsItToTheUploadService() {
        openNewOrder()
        addProduct(0, table = 0)
        screen.onBackPressed(); runLooper(1000)
        val upload = generateSequence { shadowOf(screen).nextStartedService }.first { it.component != null } // past the printer service's bind
        assertEquals(SingleOrderUploaderService::class.java.name, upload.component!!.className)
        assertEquals(screen.order!!._id, upload.getIntExtra("_order_id", 0))
        // The saved total is that of a single Garlic Bread, 4.50.
        assertEquals(4.5f, db.orderDao().view(screen.order!!._id)!!.total)
        assertTrue(screen.isFinishing)
    }
}
