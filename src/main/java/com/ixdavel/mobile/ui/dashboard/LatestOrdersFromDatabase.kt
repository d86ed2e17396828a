/*
 * Merges a batch of orders from the server into the local database, then refreshes the dashboard's
 * recent orders and sales figures from that database. Orders are first split by unique_id into
 * those already stored locally and new ones. Stored orders are rewritten unless they have local
 * changes not yet uploaded or their updated_at, total and total_paid still match; new ones are
 * inserted, or updated if viewByUniqueId finds a row. Each written order upserts its customer,
 * splits, payments, items, addons and ingredients in that order, so children can take their
 * parent's local _id. Finally it reloads totals into Dashboard properties and shows popular items
 * on the main thread.
 */
package com.ixdavel.mobile.ui.dashboard

import android.util.Log
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.DaoReportNameTotalValue
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs every database call on the caller's dispatcher and switches to Dispatchers.Main only for
 * the final UI call, so callers should start it off the main thread. It writes the Dashboard
 * properties orders, totalProduct, totalProductIn, totalProductOut, totalSales, totalCash and
 * totalCard.
 */
suspend fun Dashboard.latestOrdersFromDatabase(listOfOrde: List<Order>) {
    val parameterOrders: List<Order> = listOfOrde

    // Collects the server unique_id of every incoming order so that one query can fetch the
    // matching local rows.
    val allOrderIds = ArrayList<String?>()
    val newOnlineOrders = ArrayList<Order>()

    for (paramOrder in parameterOrders) {
        allOrderIds.add(paramOrder.unique_id)
    }

    val localOrdersWithOnlineID =
        appDatabase.orderDao().listWithOnlineIdsWithUniqueId(allOrderIds)

    // Marks an incoming order as new when no local row shares its unique_id. Example: incoming A,
    // B, C with local A gives newOnlineOrders = B, C.
    for (onlineOrder in parameterOrders) {
        var found = false
        for (order in localOrdersWithOnlineID!!) {
            if (onlineOrder.unique_id == order.unique_id) {
                found = true
                break
            }
        }

        if (!found) {
            newOnlineOrders.add(onlineOrder)
        }
    }

    // Walks the local matches and looks up the incoming order with the same unique_id; every row
    // returned here came from the incoming ids, so a match is expected.
    for (dbOrder in localOrdersWithOnlineID!!) {
        var matchedOnlineOrder: Order? = null
        for (onlineOrder in parameterOrders) {
            if (onlineOrder.unique_id == dbOrder.unique_id) {
                matchedOnlineOrder = onlineOrder
                break
            }
        }

        if (matchedOnlineOrder != null) {
            // A local order whose changes have not reached the server keeps its local data and is
            // skipped whole, children included.
            if (!dbOrder.i_uploaded_on_server) {
                LogUtils.e("Order is not updated on server")
                continue
            } else if (dbOrder.updated_at != null
                && dbOrder.updated_at!!.lowercase() == matchedOnlineOrder.updated_at!!.lowercase()
                && dbOrder.total == matchedOnlineOrder.total
                && dbOrder.total_paid == matchedOnlineOrder.total_paid
            ) {
                // The server copy is treated as unchanged when updated_at matches ignoring case
                // and total and total_paid are equal, so nothing is written.
                LogUtils.e("Continuing... second")
                continue
            }

            // The customer is looked up by the server customer_id; if none exists the server
            // customer is inserted and the returned row id is used, otherwise it takes the local
            // _id and overwrites that row.
            val dbCustomer =
                appDatabase.customerDao().view(matchedOnlineOrder.customer_id)
            var customer_id: Int
            val customer: Customer?
            if (dbCustomer == null) {
                customer = matchedOnlineOrder.customer
                customer_id = appDatabase.customerDao().insert(matchedOnlineOrder.customer)
                    .toInt()
            } else {
                val dbCustomerId = dbCustomer._id
                customer = matchedOnlineOrder.customer
                customer?._id = dbCustomerId
                appDatabase.customerDao().update(customer)
                customer_id = customer!!._id
            }

            // Copies the local customer id onto the order and its nested customer so the saved
            // order points at the local customer row.
            matchedOnlineOrder._customer_id = customer_id
            matchedOnlineOrder.customer!!._id = customer_id
            matchedOnlineOrder.customer_name = customer?.name
            // Giving the server order the local _id makes the update below overwrite the existing
            // row rather than add a new one.
            matchedOnlineOrder._id = dbOrder._id
            val _order_id: Int = dbOrder._id
            // An order with status "5" is only overwritten when the online status is "10"
            if (dbOrder.order_status_id != "5" || matchedOnlineOrder.order_status_id == "10") {
                // When the local sub_total is larger and the server sent items, the local row is
                // kept and only flagged as uploaded. Example: local 30 vs server 25 keeps the
                // local row; otherwise the server row is saved, flagged as uploaded.
                if (dbOrder.sub_total > matchedOnlineOrder.sub_total && matchedOnlineOrder.order_items != null && !matchedOnlineOrder.order_items!!.isEmpty()) {
                    dbOrder.i_uploaded_on_server = true
                    appDatabase.orderDao().update(dbOrder)
                } else {
                    matchedOnlineOrder.i_uploaded_on_server = true
                    appDatabase.orderDao().update(matchedOnlineOrder)
                }
            }

            // Holds the server ids of the splits just saved; the delete call below keeps these and
            // removes the order's other splits, and it runs even when the list is empty.
            val shouldNotDeleteThisIds = ArrayList<String?>()

            // Splits are saved before payments and items because both resolve their order_split_id
            // to the split's local _id.
            if (matchedOnlineOrder.order_splits != null) {
                for (split in matchedOnlineOrder.order_splits!!) {
                    shouldNotDeleteThisIds.add(split.id)
                    split._order_id = _order_id
                    val dbSplit =
                        appDatabase.orderSplitDao().view(split.id)
                    if (dbSplit == null) split._id = appDatabase.orderSplitDao().insert(split)
                        .toInt()
                    else {
                        split._id = dbSplit._id
                        appDatabase.orderSplitDao().update(split)
                    }
                }
            }

            appDatabase.orderSplitDao()
                .deleteOtherIdsButNotThis(_order_id, shouldNotDeleteThisIds)

            val shouldNotDeleteThisIds1 = ArrayList<String?>()

            // Payments are matched by server id; ids seen here are kept by the delete call after
            // the loop.
            if (matchedOnlineOrder.order_payments != null) {
                for (payment in matchedOnlineOrder.order_payments!!) {
                    shouldNotDeleteThisIds1.add(payment.id)
                    payment._order_id = _order_id
                    val dbPayment =
                        appDatabase.orderPaymentDao().view(payment.id)
                    if (dbPayment == null) payment._id = appDatabase.orderPaymentDao()
                        .insert(payment).toInt()
                    else payment._id = dbPayment._id


                    // Turns the payment's server split id into the local split _id, which exists
                    // only if the split was saved above.
                    if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                        val dbOrderSplit =
                            appDatabase.orderSplitDao().view(payment.order_split_id)
                        if (dbOrderSplit != null) payment._order_split_id = dbOrderSplit._id
                    }

                    appDatabase.orderPaymentDao().insert(payment)
                }
            }

            appDatabase.orderPaymentDao()
                .deleteOtherIdsButNotThis(_order_id, shouldNotDeleteThisIds1)


            // Items are matched by server id, so items present on both sides keep their local rows
            // and addons.
            if (matchedOnlineOrder.order_items != null) {
                // Delete the order items the server no longer has; the others are looked up below
                appDatabase.orderItemDao().list(_order_id).filter { local -> matchedOnlineOrder.order_items!!.none { it.id == local.id } }
                    .forEach { appDatabase.orderItemDao().delete(it) }

                for (orderItem in matchedOnlineOrder.order_items!!) {
                    orderItem._order_id = _order_id
                    val dbOrderItem = myApp.appDatabase.orderItemDao()
                        .view(orderItem.id)
                    var order_item_id = 0
                    var addon_total = 0f
                    var ingredient_total = 0f

                    // Resolves the item's server split id to the local split _id before the item
                    // is written.
                    if (!Validators.isNullOrEmpty(orderItem.order_split_id)) {
                        val orderSplit =
                            appDatabase.orderSplitDao().view(orderItem.order_split_id)
                        if (orderSplit != null) orderItem._order_split_id = orderSplit._id
                    }


                    // A failed insert is swallowed and leaves order_item_id at 0, so the addons,
                    // ingredients and totals below are written against id 0.
                    if (dbOrderItem == null) {
                        try {
                            order_item_id = appDatabase.orderItemDao().insert(orderItem).toInt()
                            orderItem._id = order_item_id
                        } catch (e: Exception) {
                        }
                    } else {
                        order_item_id = dbOrderItem._id
                        orderItem._id = order_item_id
                        // The row with the larger quantity wins. Example: local quantity 3 vs
                        // server 2 rewrites the local row; 2 vs 3 writes the server item.
                        if (dbOrderItem.quantity > orderItem.quantity) appDatabase.orderItemDao()
                            .update(dbOrderItem)
                        else appDatabase.orderItemDao().update(orderItem)
                    }

                    //Order Item Calculations
                    val shouldNotDeleteThisIds2 = ArrayList<String?>()
                    // Addon totals are recomputed as quantity × price and summed per item.
                    // Example: 2 × 1.5 = 3.0.
                    if (orderItem.order_item_addons != null) {
                        for (itemAddon in orderItem.order_item_addons!!) {
                            shouldNotDeleteThisIds2.add(itemAddon.id)
                            itemAddon._order_item_id = order_item_id

                            itemAddon.total = itemAddon.quantity * itemAddon.price
                            addon_total += itemAddon.total

                            val dbAddon = appDatabase.orderItemAddonDao()
                                .view(itemAddon.id)
                            if (dbAddon == null) {
                                itemAddon._id =
                                    appDatabase.orderItemAddonDao().insert(itemAddon).toInt()
                            } else {
                                itemAddon._id = dbAddon._id
                                appDatabase.orderItemAddonDao().update(itemAddon)
                            }
                        }
                    }

                    // Removes this item's addons whose server ids were not in this response.
                    appDatabase.orderItemAddonDao()
                        .deleteOtherIdsButNotThis(order_item_id, shouldNotDeleteThisIds2)

                    // Ingredients, unlike addons, are cleared for the item and then rebuilt, so
                    // none left out by the server survive.
                    if (orderItem.order_item_ingredients != null) {
                        // Delete all ingredients of Order Item ID
                        appDatabase.orderItemIngredientDao().deleteAll(order_item_id)
                        for (itemIngredient in orderItem.order_item_ingredients!!) {
                            itemIngredient._order_item_id = order_item_id
                            itemIngredient.total =
                                itemIngredient.quantity * itemIngredient.price

                            ingredient_total += itemIngredient.total

                            val dbAddon = appDatabase.orderItemIngredientDao()
                                .view(itemIngredient.id)
                            if (dbAddon == null) {
                                itemIngredient._id = appDatabase.orderItemIngredientDao()
                                    .insert(itemIngredient).toInt()
                            } else {
                                itemIngredient._id = dbAddon._id
                                appDatabase.orderItemIngredientDao().update(itemIngredient)
                            }
                        }
                    }

                    // Scales the per-unit sums by the quantity of the row kept above. Example:
                    // addon sum 3.0 and ingredient sum 0.5 with local quantity 3 give 9.0 and 1.5.
                    if (dbOrderItem != null && dbOrderItem.quantity > orderItem.quantity) {
                        ingredient_total *= dbOrderItem.quantity.toFloat()
                        addon_total *= dbOrderItem.quantity.toFloat()
                    } else {
                        ingredient_total *= orderItem.quantity.toFloat()
                        addon_total *= orderItem.quantity.toFloat()
                    }

                    // Stores the scaled addon and ingredient totals on the item row.
                    myApp.appDatabase.orderItemDao()
                        .updateOrderItemTotal(order_item_id, addon_total, ingredient_total)
                }
            } else {
                // Delete all order items of whole order ID
                appDatabase.orderItemDao().deleteAll(_order_id)
            }
        }
    }

    // Handles orders whose unique_id was not among the local matches found above.
    for (i in newOnlineOrders.indices) {
        val order: Order = newOnlineOrders.get(i)

        // Flagged as uploaded before saving, so rows written from server data count as synced.
        order.i_uploaded_on_server = true

        var _order_id: Int
        // A row can still turn up here by unique_id even though the first query missed it; it is
        // then updated instead of duplicated.
        val dbOrder = appDatabase.orderDao().viewByUniqueId(order.unique_id)

        // Same unchanged check as for matched orders: equal updated_at ignoring case, total and
        // total_paid mean nothing is written.
        if (dbOrder?.updated_at != null && dbOrder.updated_at!!
                .lowercase() == order.updated_at!!.lowercase() && dbOrder.total == order.total && dbOrder.total_paid == order.total_paid
        ) {
            LogUtils.e("Continuing...")
        } else {
            val dbCustomer = appDatabase.customerDao().view(order.customer_id)
            var customer_id: Int
            val customer: Customer?
            if (dbCustomer == null) {
                customer = order.customer
                customer_id = appDatabase.customerDao().insert(order.customer).toInt()
            } else {
                val dbCustomerId = dbCustomer._id
                customer = order.customer
                customer?._id = dbCustomerId
                appDatabase.customerDao().update(customer)
                customer_id = customer!!._id
            }

            order._customer_id = customer_id
            order.customer!!._id = customer_id


            order.customer_name = if (customer == null) null else customer.name

            // Without a local row the order is inserted and the returned row id becomes the parent
            // id for its children.
            if (dbOrder == null) {
                _order_id = appDatabase.orderDao().insert(order).toInt()
                order._id = _order_id
            } else {
                order._id = dbOrder._id
                _order_id = dbOrder._id

                // Same status rule as above; the children are still rewritten even when the order
                // row is left alone.
                if (dbOrder.order_status_id != "5" || order.order_status_id == "10") {
                    appDatabase.orderDao().update(order)
                }
            }

            // Split, payment and child handling mirrors the matched-order path: upsert by server
            // id, then remove the order's rows not in this response.
            val shouldNotDeleteThisIds = ArrayList<String?>()

            if (order.order_splits != null) {
                for (split in order.order_splits!!) {
                    shouldNotDeleteThisIds.add(split.id)
                    split._order_id = _order_id
                    val dbSplit =
                        appDatabase.orderSplitDao().view(split.id)
                    if (dbSplit == null) {
                        split._id = appDatabase.orderSplitDao().insert(split).toInt()
                    } else {
                        split._id = dbSplit._id
                        appDatabase.orderSplitDao().update(split)
                    }
                }
            }

            appDatabase.orderSplitDao().deleteOtherIdsButNotThis(_order_id, shouldNotDeleteThisIds)

            val shouldNotDeleteThisIds1 = ArrayList<String?>()


            if (order.order_payments != null) {
                for (payment in order.order_payments!!) {
                    shouldNotDeleteThisIds1.add(payment.id)
                    payment._order_id = _order_id
                    val dbPayment =
                        appDatabase.orderPaymentDao().view(payment.id)
                    if (dbPayment == null) payment._id = appDatabase.orderPaymentDao()
                        .insert(payment).toInt()
                    else payment._id = dbPayment._id


                    if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                        val dbOrderSplit =
                            appDatabase.orderSplitDao().view(payment.order_split_id)
                        if (dbOrderSplit != null) payment._order_split_id = dbOrderSplit._id
                    }

                    appDatabase.orderPaymentDao().insert(payment)
                }
            }

            appDatabase.orderPaymentDao()
                .deleteOtherIdsButNotThis(_order_id, shouldNotDeleteThisIds1)


            // Unlike the matched-order path, every item of the order is cleared and re-added, and
            // the server quantity is always used.
            if (order.order_items != null) {
                // Delete all order items of whole order ID
                appDatabase.orderItemDao().deleteAll(_order_id)
                // After deleting All Order Items we will add order items.

                for (orderItem in order.order_items!!) {
                    orderItem._order_id = _order_id
                    val dbOrderItem = myApp.appDatabase.orderItemDao()
                        .view(orderItem.id)
                    var order_item_id = 0
                    var addon_total = 0f
                    var ingredient_total = 0f

                    if (!Validators.isNullOrEmpty(orderItem.order_split_id)) {
                        val orderSplit =
                            appDatabase.orderSplitDao().view(orderItem.order_split_id)
                        if (orderSplit != null) orderItem._order_split_id = orderSplit._id
                    }


                    if (dbOrderItem == null) {
                        try {
                            order_item_id = appDatabase.orderItemDao().insert(orderItem).toInt()
                            orderItem._id = order_item_id
                        } catch (e: Exception) {
                        }
                    } else {
                        order_item_id = dbOrderItem._id
                        orderItem._id = order_item_id
                        appDatabase.orderItemDao().update(orderItem)
                    }

                    //Order Item Calculations
                    val shouldNotDeleteThisIds2 = ArrayList<String?>()

                    if (orderItem.order_item_addons != null) {
                        for (itemAddon in orderItem.order_item_addons!!) {
                            shouldNotDeleteThisIds2.add(itemAddon.id)
                            itemAddon._order_item_id = order_item_id

                            itemAddon.total = itemAddon.quantity * itemAddon.price
                            addon_total += itemAddon.total

                            val dbAddon = appDatabase.orderItemAddonDao()
                                .view(itemAddon.id)
                            if (dbAddon == null) {
                                itemAddon._id =
                                    appDatabase.orderItemAddonDao().insert(itemAddon).toInt()
                            } else {
                                itemAddon._id = dbAddon._id
                                appDatabase.orderItemAddonDao().update(itemAddon)
                            }
                        }
                    }

                    appDatabase.orderItemAddonDao()
                        .deleteOtherIdsButNotThis(order_item_id, shouldNotDeleteThisIds2)

                    if (orderItem.order_item_ingredients != null) {
                        // Delete all ingredients of Order Item ID
                        appDatabase.orderItemIngredientDao().deleteAll(order_item_id)
                        for (itemIngredient in orderItem.order_item_ingredients!!) {
                            itemIngredient._order_item_id = order_item_id
                            itemIngredient.total =
                                itemIngredient.quantity * itemIngredient.price

                            ingredient_total += itemIngredient.total

                            val dbAddon = appDatabase.orderItemIngredientDao()
                                .view(itemIngredient.id)
                            if (dbAddon == null) {
                                itemIngredient._id = appDatabase.orderItemIngredientDao()
                                    .insert(itemIngredient).toInt()
                            } else {
                                itemIngredient._id = dbAddon._id
                                appDatabase.orderItemIngredientDao().update(itemIngredient)
                            }
                        }
                    }

                    // Totals use only the server quantity. Example: addon sum 3.0 with quantity 2
                    // gives 6.0.
                    ingredient_total *= orderItem.quantity.toFloat()
                    addon_total *= orderItem.quantity.toFloat()


                    myApp.appDatabase.orderItemDao()
                        .updateOrderItemTotal(order_item_id, addon_total, ingredient_total)
                }
            }
        }
    }

    Log.e(
        "localOrdersWithOnlineID",
        "localOrdersWithOnlineID " + localOrdersWithOnlineID.size + " newOnlineOrders " + newOnlineOrders.size + " parameterOrders " + parameterOrders.size
    )

    // Only orders with these six status ids count as recent; "5" is not among them.
    val statusLists = ArrayList<String>()

    statusLists.add("1")
    statusLists.add("2")
    statusLists.add("3")
    statusLists.add("4")
    statusLists.add("6")
    statusLists.add("7")

    // The result replaces the dashboard's order list.
    val listOfOrder: List<Order> = appDatabase.orderDao().getLast5Orders(statusLists, false)

    orders = ArrayList()

    orders = listOfOrder as ArrayList<Order>


    // Popular items are read here, off the main thread, and passed to the UI call at the end.
    val popularItems = appDatabase.orderItemDao().popularItems()
    Log.e("popularItems", "popularItemspopularItems $popularItems")

    // Product sales counts: overall, and split by the DINE_IN order type for the in and out
    // figures.
    totalProduct = appDatabase.orderItemDao().totalProductSales()
    totalProductIn = appDatabase.orderItemDao().totalProductSalesOrderIn(DINE_IN)
    totalProductOut = appDatabase.orderItemDao().totalProductSalesOrderOut(DINE_IN)

    val totalPayments: List<DaoReportNameTotalValue>? =
        appDatabase.paymentMethodDao().totalOrders()

    // If the query returns null the previous totals stay as they were; otherwise all three restart
    // from zero.
    if (totalPayments != null) {
        totalSales = 0F
        totalCash = 0F
        totalCard = 0F

        for (position in totalPayments.indices) {
            val payment = totalPayments.get(position)

            // Names are matched ignoring case and empty values are skipped; a value that is not a
            // number throws from toFloat. Example: "Cash" with "12.5" adds 12.5 to totalCash and
            // totalSales.
            if (toNonNullString(payment.name).contains(
                    "cash",
                    true
                ) && toNonNullString(payment.value) != ""
            ) {
                totalSales = totalSales + toNonNullString(payment.value).toFloat()
                totalCash = totalCash + toNonNullString(payment.value).toFloat()
            } else if ((toNonNullString(payment.name).contains("card", true) ||
                        toNonNullString(payment.name).contains("manual", true) ||
                        toNonNullString(payment.name).contains("link", true)) &&
                toNonNullString(payment.value) != ""
            ) {
                totalCard = totalCard + toNonNullString(payment.value).toFloat()
                totalSales = totalSales + toNonNullString(payment.value).toFloat()
            }
        }
    }

    // showPopularItems touches the UI, so it runs on the main dispatcher after all database work
    // is done.
    withContext(Dispatchers.Main) {
        showPopularItems(popularItems)
    }
}
