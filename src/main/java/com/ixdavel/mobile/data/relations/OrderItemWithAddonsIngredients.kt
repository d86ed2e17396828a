/*
 * Bundles an order item with its addon and ingredient rows, which Room collects by matching each
 * row's _order_item_id to the item's _id.
 */
package com.ixdavel.mobile.data.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient

class OrderItemWithAddonsIngredients {
    @Embedded
    var orderItem: OrderItem? = null

    @Relation(parentColumn = "_id", entityColumn = "_order_item_id")
    var orderItemAddons: List<OrderItemAddon>? = null

    /**
     * Uses the same key as the addons list, filled by its own lookup.
     */
    @Relation(parentColumn = "_id", entityColumn = "_order_item_id")
    var orderItemIngredients: List<OrderItemIngredient>? = null
}
