package com.ixdavel.mobile.printer

import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.model.PrintStructure
import com.ixdavel.mobile.model.PrintStyle
import com.ixdavel.mobile.ui.base.MyApp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

/** A bill of an order read from the database, printed on the CS20 printer: item and addon names reach the paper. */
@RunWith(RobolectricTestRunner::class)
class PrintBillTest {
    @Test
    fun billOfStoredOrder() {
        val jobs = Files.createTempDirectory("jobs").toFile()
        System.setProperty("printer.jobs", jobs.path)
        val db = MyApp.ourInstance.appDatabase
        val orderId = db.orderDao().insert(Order(order_type_id = "2", order_type = "Collection", sub_total = 10f, total = 10f)).toInt()
        val itemId = db.orderItemDao().insert(OrderItem(_order_id = orderId, product_name = "Margherita", quantity = 2, total = 10f)).toInt()
        db.orderItemAddonDao().insert(OrderItemAddon(_order_item_id = itemId, addon_name = "Extra Cheese", quantity = 1, price = 1f, total = 1f))
        val order = db.orderDao().view(orderId)!!
        order.order_items = ArrayList(db.orderItemDao().orderItemProductForPrint(orderId).onEach { it.order_item_addons = ArrayList(db.orderItemAddonDao().list(it._id)) })
        val styles = listOf("items", "grand_total").map { PrintStyle(it, price = true, separator = false, all_separator = false, block_name = false) }
        CS20PrintHelper().printOrderEposFoodHubSeqeunce(styles, null, "", null, 1, null, true, order,
            PrintStructure(items = PrintStyle("items", style = "normal"), items_subaddon = PrintStyle("items_subaddon", size = "size0", visibility = false)),
            "", "", "", hashMapOf(), false, null, 0f)
        val lines = jobs.listFiles()!!.single().readLines()
        assertTrue(lines.joinToString("\n"), lines.any { it.contains(" 2x  Margherita") && it.endsWith("10.00") })
        assertTrue(lines.any { it.contains("Extra Cheese") } && lines.any { it.contains("TOTAL") && it.endsWith("10.00") })
    }
}
