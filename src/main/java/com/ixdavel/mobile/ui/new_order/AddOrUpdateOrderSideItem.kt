package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Saves a cart row whose quantity was changed: its sub total and total follow the new quantity
// (the addon and ingredient rows are per unit), then the total of its split.
suspend fun addOrUpdateOrderSideItem(orderItems: ArrayList<OrderItem>, newOrder: NewOrder, action: String, nextMethod: () -> Unit) {
    val db = newOrder.appDatabase
    for (item in orderItems) {
        item.sub_total = item.quantity * item.price
        db.orderItemDao().update(item)
        val addons = db.orderItemAddonDao().list(item._id).sumOf { it.total.toDouble() }.toFloat()
        val ingredients = db.orderItemIngredientDao().list(item._id).sumOf { it.total.toDouble() }.toFloat()
        db.orderItemDao().updateOrderItemTotal(item._id, addons * item.quantity, ingredients * item.quantity)
        if (item._order_split_id > 0) db.orderSplitDao().updateTotalAmount(item._order_id, item._order_split_id)
    }
    withContext(Dispatchers.Main) { nextMethod() }
}
