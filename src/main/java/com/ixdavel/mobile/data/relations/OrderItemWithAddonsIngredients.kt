package com.ixdavel.mobile.data.relations

import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient

/**
 * One order item with its addons and ingredients; each list may be null.
 */
class OrderItemWithAddonsIngredients {
    var orderItem: OrderItem? = null

    var orderItemAddons: List<OrderItemAddon>? = null

    var orderItemIngredients: List<OrderItemIngredient>? = null
}
