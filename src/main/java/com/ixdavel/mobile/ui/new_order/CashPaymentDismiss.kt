/*
 * Fires the manager's dismiss listener with position 0 and no item, if one is set.
 */
package com.ixdavel.mobile.ui.new_order

fun cashPaymentDismiss(
    manage: OrderPaymentManage
) {
    manage.onDismissClickListener?.onItemClick(0, null)
}
