package com.ixdavel.mobile.data.relations

import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.OrderSplit

/**
 * An order with its nested items, splits and payments; every field starts null.
 */
class OrderWithItems {
    var order: Order? = null

    var orderItems: List<OrderItemWithAddonsIngredients>? = null

    var orderSplits: List<OrderSplit>? = null

    var orderPayments: List<OrderPayment>? = null
}
