package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.Product

/**
 * Forwards a minus click on a product to NewOrder.onItemClickedMinus.
 */
class MinusClickAction(
    private val newOrder: NewOrder,
    private val item: Any?,
    private val position: Int
) {
    fun perform() {
        // item must be a non-null Product, or the cast throws.
        newOrder.onItemClickedMinus(item as Product, position)
    }
}
