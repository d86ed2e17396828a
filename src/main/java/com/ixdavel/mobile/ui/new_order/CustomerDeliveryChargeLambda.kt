/*
 * Refetches the delivery charge, then reloads order data with fetchOffline(true) once that fetch
 * calls back.
 */
package com.ixdavel.mobile.ui.new_order

class CustomerDeliveryChargeLambda(private val newOrder: NewOrder) : () -> Unit {
    override fun invoke() {
        newOrder.fetchDeliveryCharge { newOrder.fetchOffline(true); null }
    }
}
