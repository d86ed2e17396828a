/*
 * Loads orders for one of two status sets from the local database and splits them by order type
 * into dine-in, delivery and collection lists on the OrderHistory object. It then shows or hides
 * each section on the main thread and pushes the lists to their adapters. The three lists must all
 * be filled before the main-thread block, which only reads them.
 */
package com.ixdavel.mobile.ui.order_history

import android.view.View
import com.ixdavel.mobile.data.model.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadLatestOrders(orderHistory: OrderHistory, isFromOrderHistory: Boolean) {
    val statusIdsList = arrayListOf<String>()

    // History shows finished orders, otherwise the still open ones are listed
    if (isFromOrderHistory) {
        statusIdsList.add("9")
        statusIdsList.add("10")
        statusIdsList.add("5")
    } else {
        statusIdsList.apply {
            add("1")
            add("2")
            add("3")
            add("4")
            add("6")
            add("7")
        }
    }

    val listOfOrder = orderHistory.appDatabase.orderDao().getAllOrders(statusIdsList, false)

    orderHistory.orders = arrayListOf()

    // The DAO result must be an ArrayList instance at runtime, otherwise this cast throws
    // ClassCastException.
    orderHistory.orders = listOfOrder as ArrayList<Order>

    // Each order goes into at most one list, matched on order_type without regard to case, so
    // "Dine In" lands in tables. An order of any other type stays only in orders.
    orderHistory.tables = arrayListOf<Order>().apply {
        orderHistory.orders.forEach { report ->
            if (report.order_type.equals("dine in", ignoreCase = true)) add(report)
        }
    }

    orderHistory.deliveries = arrayListOf<Order>().apply {
        orderHistory.orders.forEach { report ->
            if (report.order_type.equals("delivery", ignoreCase = true)) add(report)
        }
    }

    orderHistory.takeaways = arrayListOf<Order>().apply {
        orderHistory.orders.forEach { report ->
            if (report.order_type.equals("collection", ignoreCase = true)) add(report)
        }
    }
    // The view changes run on the main dispatcher. Every binding access asserts non-null with !!,
    // so this must run while the fragment's binding exists.
    withContext(Dispatchers.Main) {
        // Header and list are hidden together with GONE when the list is empty, so an empty
        // section takes no space.
        if (orderHistory.tables.isNotEmpty()) {
            orderHistory.viewDataBinding!!.rvCurrentTables.visibility = View.VISIBLE
            orderHistory.viewDataBinding!!.tvCurrentTables.visibility = View.VISIBLE
        } else {
            orderHistory.viewDataBinding!!.rvCurrentTables.visibility = View.GONE
            orderHistory.viewDataBinding!!.tvCurrentTables.visibility = View.GONE
        }

        if (orderHistory.deliveries.isNotEmpty()) {
            orderHistory.viewDataBinding!!.tvCurrentDelivery.visibility = View.VISIBLE
            orderHistory.viewDataBinding!!.rvCurrentDelivery.visibility = View.VISIBLE
        } else {
            orderHistory.viewDataBinding!!.tvCurrentDelivery.visibility = View.GONE
            orderHistory.viewDataBinding!!.rvCurrentDelivery.visibility = View.GONE
        }

        if (orderHistory.takeaways.isNotEmpty()) {
            orderHistory.viewDataBinding!!.tvCurrentTakeaway.visibility = View.VISIBLE
            orderHistory.viewDataBinding!!.rvCurrentTakeaway.visibility = View.VISIBLE
        } else {
            orderHistory.viewDataBinding!!.tvCurrentTakeaway.visibility = View.GONE
            orderHistory.viewDataBinding!!.rvCurrentTakeaway.visibility = View.GONE
        }

        // If an adapter has not been created yet, its list is still stored on OrderHistory, but
        // nothing is redrawn.
        orderHistory.tablesAdapter?.updateList(orderHistory.tables)
        orderHistory.deliveryAdapter?.updateList(orderHistory.deliveries)
        orderHistory.takeawayAdapter?.updateList(orderHistory.takeaways)
    }
}
