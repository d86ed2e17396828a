/*
 * Loads a whole order: the order row plus its items, splits and payments, each matched by
 * _order_id to the order's _id.
 */
package com.ixdavel.mobile.data.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.OrderSplit

class OrderWithItems {
    @Embedded
    var order: Order? = null

    /**
     * entity is needed here because the list holds a relation class, so each item is expanded
     * again with its addons and ingredients.
     */
    @Relation(entity = OrderItem::class, parentColumn = "_id", entityColumn = "_order_id")
    var orderItems: List<OrderItemWithAddonsIngredients>? = null

    @Relation(parentColumn = "_id", entityColumn = "_order_id")
    var orderSplits: List<OrderSplit>? = null

    @Relation(parentColumn = "_id", entityColumn = "_order_id")
    var orderPayments: List<OrderPayment>? = null
}
