/*
 * Opens a new order for the given order's table unless that table is known and locked. A locked
 * table instead gets a busy dialog, whose message starts with the table number and whose confirm
 * and cancel actions do nothing. A null table counts as free.
 */
package com.ixdavel.mobile.ui.order_history

import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog

fun checkAndRedirectToNextScreen(table: Table?, orderHistory: OrderHistory, order: Order) {
    // A locked table is not opened; the user only gets a notice
    if (table != null && table.locked) {
        orderHistory.requireContext().openConfirmationWithCallbackDialog(
            orderHistory.getString(R.string.busy),
            "${order.table_number} ${orderHistory.getString(R.string.table_busy)}",
            confirmButtonText = orderHistory.getString(R.string.confirm),
            onConfirmClick = { },
            onCancelClick = { }
        )
    } else {
        orderHistory.openNewOrder(order)
    }
}
