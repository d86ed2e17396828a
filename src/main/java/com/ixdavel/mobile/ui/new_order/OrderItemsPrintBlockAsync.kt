/*
 * Loads an order's printable items from the local database, optionally limited to one split, and
 * passes them to printOrderItemsBlock on the main thread with the given title and nextThing
 * callback. Misc items are queried first, then product items, and each item then gets its
 * ingredient and addon lists attached. Any exception during loading is only logged, so printing
 * still runs with whatever items were collected up to that point. The function must be called from
 * a coroutine, and the database queries run on the caller's dispatcher.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.utils.isNetworkConnected
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun orderItemsPrintBlockAsync(newOrder: NewOrder, splitId: Int?, title: String, nextThing: Callable<Void?>?) {
    val groupedOrderItems: java.util.ArrayList<OrderItem> = java.util.ArrayList<OrderItem>()
    try {
        var miscOrderItems: List<OrderItem>
        var productOrderItems: List<OrderItem>
        var splitTotal = 0.0f
        var splitIdTemp = 0
        // A null, zero or negative splitId means the whole order: for example, splitId 0 uses the
        // unfiltered queries, leaves splitIdTemp at 0 and skips the split block below.
        if (splitId != null && splitId > 0) {
            splitIdTemp = splitId
            miscOrderItems = newOrder.appDatabase.orderItemDao()
                .orderItemsMiscForPrint(newOrder.order!!._id, splitIdTemp)
            productOrderItems = newOrder.appDatabase.orderItemDao()
                .orderItemProductForPrint(newOrder.order!!._id, splitIdTemp)
        } else {
            miscOrderItems =
                newOrder.appDatabase.orderItemDao().orderItemsMiscForPrint(newOrder.order!!._id)
            productOrderItems =
                newOrder.appDatabase.orderItemDao().orderItemProductForPrint(newOrder.order!!._id)
        }
        // Misc items go in before product items, so they come first in the printed list.
        if (!miscOrderItems.isNullOrEmpty()) {
            groupedOrderItems.addAll(miscOrderItems)
        }
        if (!productOrderItems.isNullOrEmpty()) {
            groupedOrderItems.addAll(productOrderItems)
        }
        var i = 0
        val s = groupedOrderItems.size
        while (i < s) {
            val orderItemsObject = groupedOrderItems[i]
            // Each item costs two more queries, one for ingredients and one for addons, so n items
            // mean 2n lookups keyed by the item's local _id.
            orderItemsObject.order_item_ingredients = (
                newOrder.appDatabase.orderItemIngredientDao()
                    .list(orderItemsObject._id) as ArrayList<OrderItemIngredient>?
            )
            orderItemsObject.order_item_addons = (
                newOrder.appDatabase.orderItemAddonDao()
                    .list(orderItemsObject._id) as ArrayList<OrderItemAddon>?
            )
            groupedOrderItems[i] = orderItemsObject
            i++
        }
        if (splitIdTemp > 0) {
            var splitList: List<OrderSplit?>?
            if (!"manual".equals(newOrder.myPreferences.getOrderSyncMode(), ignoreCase = true) &&
                isNetworkConnected(newOrder.myApp)
            ) {
                // The server id is used when the order has one; otherwise the local _id is used.
                splitList = if (newOrder.order!!.id == null) newOrder.appDatabase.orderSplitDao().list(
                    newOrder.order!!._id
                ) else newOrder.appDatabase.orderSplitDao()
                    .list(newOrder.order!!.id)
                if (!splitList.isNullOrEmpty()) {
                    i = 0
                    val s = splitList.size
                    while (i < s) {
                        splitTotal += splitList[i]!!.total
                        i++
                    }
                } else {
                    newOrder.appDatabase.orderSplitDao().view(splitIdTemp)!!.total
                }
            } else {
                splitList = newOrder.appDatabase.orderSplitDao().list(newOrder.order!!._id)
                if (!splitList.isNullOrEmpty()) {
                    i = 0
                    val s = splitList.size
                    while (i < s) {
                        splitTotal += splitList[i]!!.total
                        i++
                    }
                } else {
                    newOrder.appDatabase.orderSplitDao().view(splitIdTemp)!!.total
                }
            }
        }
    } catch (e: java.lang.Exception) {
        // Failures are swallowed here, so the print step below always runs, possibly with an empty
        // or partly filled list.
        e.printStackTrace()
    }
    // This runs after all loading, on the main dispatcher, whether or not loading succeeded.
    withContext(Dispatchers.Main) {
        printOrderItemsBlock(newOrder, groupedOrderItems, title, nextThing)
    }
}
