/*
 * Exercises the Room DAOs against an in-memory AppDatabase that allows queries on the main thread.
 * Small helpers insert an order, an item or a payment and return its local row id as an Int. Later
 * rows take that id as a foreign key (_order_id, _order_item_id, _order_split_id). Each test
 * builds a few rows and checks one group of queries: an order read with its children, dashboard
 * totals and sales, popular items, categories with children, and the payment DAO's lookups, sums
 * and deletes.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Room
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.OrderSplit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAO queries the screens rest on, through AppDatabase built as MyApp builds it (in memory). */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * Each test instance gets its own fresh database, which close() releases after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val payments = db.orderPaymentDao()

    @After fun close() = db.close()

    /**
     * insert returns the row id as a Long; toInt makes it comparable with the Int _id fields used
     * as foreign keys.
     */
    private fun order(type: String = "1") = db.orderDao().insert(Order(order_type_id = type)).toInt()
    private fun item(order: Int, name: String = "Chips", qty: Int = 1, split: Int = 0) =
        db.orderItemDao().insert(OrderItem(_order_id = order, _order_split_id = split, product_name = name, quantity = qty)).toInt()
    /**
     * Method id "1" is named Cash and any other id Card; the totals test keys its map on these
     * names.
     */
    private fun pay(order: Int, method: String, amount: Float, id: String? = null, split: Int = 0) =
        payments.insert(OrderPayment(_order_id = order, _order_split_id = split, id = id, payment_method_id = method,
            payment_method_name = if (method == "1") "Cash" else "Card", amount = amount)).toInt()

    @Test fun orderIsReadBackWithItsItemsAddonsIngredientsSplitsAndPayments() {
        val o = order()
        val split = db.orderSplitDao().insert(OrderSplit(_order_id = o, group_name = "Guest 1")).toInt()
        val chips = item(o, split = split)
        val cola = item(o, "Cola")
        db.orderItemAddonDao().insertAll(listOf(OrderItemAddon(_order_item_id = chips, addon_id = "7", quantity = 1),
            OrderItemAddon(_order_item_id = chips, addon_id = "8", quantity = 2)))
        db.orderItemIngredientDao().insertAll(listOf(OrderItemIngredient(_order_item_id = chips, ingredient_id = "3", without = true)))
        // The cash payment belongs to the split and the card one to split 0; both must come back
        // with the order.
        pay(o, "1", 5f, split = split); pay(o, "2", 2f)
        // A second order with its own item, addon and payment is added so that the read proves
        // children are filtered by order.
        val other = order()
        db.orderItemAddonDao().insertAll(listOf(OrderItemAddon(_order_item_id = item(other), addon_id = "9")))
        pay(other, "1", 9f)

        val read = db.orderDao().orderWithItems(o)!!
        assertEquals(o, read.order!!._id)
        val items = read.orderItems!!.associateBy { it.orderItem!!.product_name }
        assertEquals(setOf("Chips", "Cola"), items.keys)
        assertEquals(split, items["Chips"]!!.orderItem!!._order_split_id)
        assertEquals(listOf("7", "8"), items["Chips"]!!.orderItemAddons!!.map { it.addon_id!! }.sorted())
        assertEquals(listOf("3"), items["Chips"]!!.orderItemIngredients!!.map { it.ingredient_id })
        assertTrue(items["Cola"]!!.orderItemAddons!!.isEmpty() && items["Cola"]!!.orderItemIngredients!!.isEmpty())
        assertEquals(cola, items["Cola"]!!.orderItem!!._id)
        assertEquals(listOf("Guest 1"), read.orderSplits!!.map { it.group_name })
        // The amounts are sorted because the order in which payments are read back is not
        // asserted.
        assertEquals(listOf(5f, 2f), read.orderPayments!!.map { it.amount }.sortedDescending())
    }

    @Test fun dashboardTotalsSumEachPaymentMethodApart() {
        // The two cash payments, 10 and 0.5, must sum to 10.5 under Cash, while Card stays at 4.
        pay(order(), "1", 10f); pay(order(), "1", 0.5f); pay(order(), "2", 4f)
        val totals = db.paymentMethodDao().totalOrders()!!.associate { it.name to it.value!!.toFloat() }
        assertEquals(mapOf("Cash" to 10.5f, "Card" to 4f), totals)
    }

    @Test fun dashboardProductSalesCountQuantitiesInAndOut() {
        val dineIn = order("1")
        item(dineIn, qty = 2); item(dineIn, qty = 1); item(order("2"), qty = 4); item(order("3"), qty = 5)
        // All items give 2+1+4+5 = 12, items on orders of type "1" give 2+1 = 3, and all other
        // types give 4+5 = 9.
        assertEquals(12, db.orderItemDao().totalProductSales())
        assertEquals(3, db.orderItemDao().totalProductSalesOrderIn("1"))
        assertEquals(9, db.orderItemDao().totalProductSalesOrderOut("1"))
    }

    @Test fun popularItemsAreTheThreeMostSoldByQuantity() {
        val a = order(); val b = order()
        item(a, "Chips", 2); item(b, "Chips", 3); item(a, "Cola", 4); item(b, "Burger", 1); item(b, "Tea", 2)
        // Quantities are summed per name across orders: Chips 2+3 = 5, Cola 4, Tea 2. Burger, with
        // 1, falls out as fourth, and the sums come back as strings.
        assertEquals(listOf("Chips" to "5", "Cola" to "4", "Tea" to "2"),
            db.orderItemDao().popularItems()!!.map { it.name to it.value })
    }

    @Test fun listWithChildGivesEveryTopCategoryWithAllItsChildren() {
        // Categories 3 and 4 name 2 as their second argument and are expected under it; 4 is
        // disabled.
        db.categoryDao().insertMultiple(listOf(Category("1", name = "Starters"), Category("2", name = "Mains"),
            Category("3", "2", "Pizza"), Category("4", "2", "Burgers", disabled = true)))
        val tops: Map<String, List<String>> = db.categoryDao().listWithChild()!!.associate { it.category.id to it.children.map { c -> c.id }.sorted() }
        // MyApp.setupData drops the disabled children itself, so the query keeps them.
        assertEquals(mapOf("1" to listOf(), "2" to listOf("3", "4")), tops)
    }

    @Test fun orderPaymentDaoIsTheGivenImplAndItsIntOverloadsMatchLocalIds() {
        // The server ids are crossed with the insert order (the first row gets id "2"), so a
        // mix-up between the String and Int overloads of view would fail.
        assertTrue(payments is OrderPaymentDao_Impl)
        val first = pay(order(), "1", 1f, id = "2")
        val second = pay(order(), "1", 2f, id = "1")
        assertEquals("2", payments.view(first)!!.id)
        assertEquals(second, payments.view("1")!!._id)
        // No payment has server id "3", so the lookup must give null rather than throw.
        assertNull(payments.view("3"))
    }

    @Test fun paidAmountsCountOnlyTheOrderAndSplit() {
        val o = order()
        // Order o gets 3+4+5 = 12 over all splits and 3+4 = 7 in split 1. The 100 on another order
        // counts in neither, and an order with no payments sums to 0.
        pay(o, "1", 3f, split = 1); pay(o, "2", 4f, split = 1); pay(o, "1", 5f, split = 2); pay(order(), "1", 100f, split = 1)
        assertEquals(12f, payments.getTotalPaidAmount(o))
        assertEquals(7f, payments.getSplitTotalPaidAmount(o, 1))
        assertEquals(0f, payments.getTotalPaidAmount(99))
    }

    @Test fun paymentsAreFoundAndDeletedByMethodWithinTheOrder() {
        val o = order(); val other = order()
        // Of the two cash payments on o, findByMethod must return the later one. Deleting by
        // method removes both, leaving only the card 5 on o and the other order's 6.
        pay(o, "1", 3f); val latest = pay(o, "1", 4f); pay(o, "2", 5f); pay(other, "1", 6f)
        assertEquals(latest, payments.findByMethod(o, "1")!!._id)
        assertNull(payments.findByMethod(o, "5"))
        payments.deletePaymentMethodPayment(o, "1")
        assertEquals(5f, payments.getTotalPaidAmount(o))
        assertEquals(6f, payments.getTotalPaidAmount(other))
    }

    @Test fun syncKeepsOnlyTheServerPaymentsAndStampsTheServerOrderId() {
        val o = order(); val other = order()
        pay(o, "1", 1f, id = "a"); pay(o, "1", 2f, id = "b"); pay(other, "1", 4f, id = "c")
        // Only payment a is kept on o and b is deleted. c belongs to another order, so it survives
        // without the order id stamp.
        payments.deleteOtherIdsButNotThis(o, listOf("a"))
        payments.updateOrderId(o, "srv-9")
        assertEquals("srv-9", payments.view("a")!!.order_id)
        assertNull(payments.view("b"))
        assertNull(payments.view("c")!!.order_id)
        // deleteAll is limited to the given order, so o drops to 0 while the other order keeps 4.
        payments.deleteAll(o)
        assertEquals(0f, payments.getTotalPaidAmount(o))
        assertEquals(4f, payments.getTotalPaidAmount(other))
    }
}
