package com.ixdavel.mobile.ui.new_order

/**
 * Sets the table status to "Taking Order" and leaves the screen.
 */
class TakingOrderAction(private val newOrder: NewOrder) : () -> Unit {
    override fun invoke() {
        // Requires both order and takingOrderStatus to be non-null.
        newOrder.changeTableStatus(newOrder.order!!, newOrder.takingOrderStatus!!.id, "Taking Order")
        newOrder.callChangeTableStatus = false
        newOrder.onBackPressed()
    }
}
