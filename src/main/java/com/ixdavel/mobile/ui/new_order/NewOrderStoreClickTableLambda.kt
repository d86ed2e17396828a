/*
 * Converts the current order to dine-in when a table is picked, or falls back to the normal
 * order-type change when none is.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.utils.DINE_IN

class NewOrderStoreClickTableLambda(private val newOrder: NewOrder) : (Table?) -> Unit {
    override fun invoke(selectedTableInList: Table?) {
        // Requires newOrder.order to be non-null; each !! below throws otherwise.
        if (selectedTableInList != null) {
            newOrder.isConvertOrder = true
            newOrder.orderType = DINE_IN
            newOrder.orderTypeModel = OrderType(DINE_IN, "Dine In")
            newOrder.order!!.table_id = selectedTableInList.id
            newOrder.order!!.no_guest = "1"
            newOrder.order!!.order_type_id = newOrder.orderType
            newOrder.order!!.order_type = "Dine in"
            // Dine-in carries no delivery charge, and these fields are set before lockTable and
            // the save so both use the dine-in values.
            newOrder.deliveryCharge = 0f
            newOrder.lockTable(newOrder.order!!, selectedTableInList, true)
            // The conversion runs only in the callback, after the updated order has been saved.
            newOrder.updateOrderAsyncTask { newOrder.convertOrderOnMainThread(DINE_IN) }
        } else {
            // A null table means no selection, so the order type is changed the regular way.
            newOrder.changeOrderTypeWhenChange()
        }
    }
}
