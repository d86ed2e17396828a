/*
 * Robolectric tests of the dashboard. They seed the backend stub over HTTP and the local database,
 * start the app on the dashboard and check its lists and sales figures, the merging of server
 * orders with local ones, the opening of orders, and an order upload. Server orders are always
 * posted before startOnDashboard, and local rows are inserted before it wherever the merge is
 * under test. serverOrder posts the same basic order every time: two Chips at 10 for a total of
 * 20, with 12.50 paid by payment method "1".
 */
package com.ixdavel.mobile

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.service.SingleOrderUploaderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The dashboard, the order lists and opening an order, the upload of an order and its table. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : SetupTestBase() {
    /**
     * With json null this is a plain GET. Otherwise it POSTs the JSON body. Reading inputStream
     * sends the request and returns the response text.
     */
    private fun server(path: String, json: String? = null): String {
        val c = URL(stub.baseUrl() + path).openConnection() as HttpURLConnection
        if (json != null) c.apply { requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json") }
            .outputStream.use { it.write(json.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /**
     * The order type defaults to "2". extra is spliced in just before "order_items", so it must
     * end with a comma, as the table fields in the open-orders test do.
     */
    private fun serverOrder(unique: String, status: String, type: String = "2", extra: String = "") = server("epos/orders/",
        """{"unique_id":"$unique","order_type_id":"$type","order_status_id":"$status","total":20,"customer":{"name":"Jo"},$extra
           "order_items":[{"product_name":"Chips","quantity":2,"price":10,"total":20}],"order_payments":[{"payment_method_id":"1","amount":12.5}]}""")

    /** A device set up and pulled (table statuses, a table), staff logged in: the app starts on the dashboard. */
    private fun startOnDashboard() {
        store(pulled = true)
        prefs.saveLoggedInUser(User(id = "1", name = "Sam Server", username = "sam"))
        // Status ids follow the list order: "Vacant" gets "1" and "Served and paid" gets "5".
        db.tableStatusDao().insertMultiple(listOf("Vacant", "Taking Order", "Order Taken", "Served", "Served and paid")
            .mapIndexed { i, status -> TableStatus((i + 1).toString(), status) })
        db.tableDao().insert(Table(id = "1", number = "1", status = "Vacant", table_status_id = "1"))
        launch(5000)
        assertEquals("dashboard", dest())
    }

    private fun rows(id: Int) = find<RecyclerView>(id).adapter!!.itemCount

    private fun text(id: Int) = find<TextView>(id).text.toString()

    /**
     * The single server order with status "7" puts 12.50 paid by method "1" into both the cash and
     * the all-sales figures, and its quantity of 2 into the item count; Chips is its only product,
     * so it heads the popular items.
     */
    @Test fun dashboardShowsServerOrdersSalesAndPopularItems() {
        serverOrder("srv-1", "7")
        startOnDashboard()
        assertEquals(1, rows(R.id.rvOrders))
        assertEquals("£12.50", text(R.id.tvCash))
        assertEquals("£12.50", text(R.id.tvAll))
        assertEquals("2", text(R.id.tvAllItems))
        assertEquals("Chips", text(R.id.txtPopularName1))
        tap(R.id.constOrderHistory)
        assertEquals("orderHistory", dest())
    }

    /**
     * These are local rows that already exist before the server copies arrive. "unsent" is not
     * uploaded, so its local total of 5 wins over the server's 20. "done" is locally at status 5,
     * so the server's status 4 does not replace it and its local item keeps quantity 3. "rejected"
     * takes the server's status 10.
     */
    @Test fun mergeKeepsUnsentOrdersAndFinishedOnesUntilTheServerFinishesThem() {
        db.orderDao().insert(Order(unique_id = "unsent", order_status_id = "1", total = 5f))
        val done = db.orderDao().insert(Order(unique_id = "done", order_status_id = "5", total = 20f, i_uploaded_on_server = true)).toInt()
        db.orderItemDao().insert(OrderItem(_order_id = done, id = "2-I1", quantity = 3))
        db.orderDao().insert(Order(unique_id = "rejected", order_status_id = "5", total = 20f, i_uploaded_on_server = true))
        serverOrder("unsent", "2"); serverOrder("done", "4"); serverOrder("rejected", "10")
        startOnDashboard()
        assertEquals(5f, db.orderDao().viewByUniqueId("unsent")!!.total)
        assertEquals("5", db.orderDao().viewByUniqueId("done")!!.order_status_id)
        assertEquals(3, db.orderItemDao().list(done).single().quantity)
        assertEquals("10", db.orderDao().viewByUniqueId("rejected")!!.order_status_id)
    }

    /**
     * Both server orders are open (status "2"): one takeaway, and one dine-in on table 1. The
     * table is locked only after launch, so it is locked when its row is tapped.
     */
    @Test fun openOrdersByTypeOpenInNewOrderUnlessTheTableIsLocked() {
        serverOrder("take-1", "2")
        serverOrder("table-1", "2", "1", """"table_id":"1","table_number":"1",""")
        startOnDashboard()
        db.tableDao().insert(db.tableDao().view("1")!!.apply { locked = true })
        tap(R.id.txtSeeAll)
        assertEquals("orderHistory", dest())
        assertEquals(1, rows(R.id.rvCurrentTables))
        assertEquals(1, rows(R.id.rvCurrentTakeaway))
        // There is no delivery order, so the delivery heading is hidden.
        assertEquals(android.view.View.GONE, find<TextView>(R.id.tvCurrentDelivery).visibility)
        find<RecyclerView>(R.id.rvCurrentTakeaway).getChildAt(0).performClick(); runLooper(1000)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("com.ixdavel.mobile.ui.new_order.NewOrder", opened.component!!.className)
        // The tapped takeaway order is passed to NewOrder as text in the "order_object" extra.
        assertTrue(opened.getStringExtra("order_object")!!.contains("take-1"))
        find<RecyclerView>(R.id.rvCurrentTables).getChildAt(0).performClick(); runLooper(1000)
        // Tapping an order whose table is locked shows the busy dialog instead of opening the
        // order.
        assertEquals(activity.getString(R.string.busy), text(R.id.tvTitle))
    }

    /**
     * Auto sync is set after launch, so that the table's status is also sent when the order is
     * uploaded.
     */
    @Test fun uploadSendsTheOrderAndItsTableAndTheDashboardHearsTheResult() {
        startOnDashboard()
        prefs.saveOrderSyncMode("auto")
        val id = db.orderDao().insert(Order(unique_id = "new-1", order_type_id = "1", order_type = "dine in", order_status_id = "1",
            table_id = "1", table_number = "1", total = 20f, sub_total = 20f)).toInt()
        db.orderItemDao().insert(OrderItem(_order_id = id, product_name = "Chips", quantity = 2, price = 10f, total = 20f))
        // startService on its own only records the intent. The next line builds the service from
        // that recorded intent and runs its start command by hand.
        activity.startService(Intent(activity, SingleOrderUploaderService::class.java).putExtra("_order_id", id))
        Robolectric.buildService(SingleOrderUploaderService::class.java, shadowOf(activity).nextStartedService).create().startCommand(0, 1)
        runLooper(5000)
        val order = db.orderDao().viewByUniqueId("new-1")!!
        assertTrue(order.i_uploaded_on_server)
        // The order is fetched by the server id that the upload stored on it, and the server copy
        // must include its Chips item.
        assertTrue(server("epos/orders/${order.id}").contains("Chips"))
        assertTrue(server("epos/tables/1").contains("Taking Order"))
        assertEquals("Order Taken Successfully", toast())
        // The dashboard's order list picks up the uploaded order without a relaunch.
        assertEquals(1, rows(R.id.rvOrders))
    }
}
