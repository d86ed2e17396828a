/*
 * Acts as a () -> Unit that calls order.updateOrderAsyncTask, passing a lambda that runs
 * fetchOffline(false).
 */
package com.ixdavel.mobile.ui.new_order

class UpdateOrderAfterItemChange(
    val order: NewOrder
): () -> Unit {
    override fun invoke() {
        order.updateOrderAsyncTask {
            order.fetchOffline(false)
        }
    }
}
