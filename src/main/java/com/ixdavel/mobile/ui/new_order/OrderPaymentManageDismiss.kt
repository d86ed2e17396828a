/*
 * Reports a dismiss to the optional dismiss listener, passing position 0 and no item.
 */
package com.ixdavel.mobile.ui.new_order

internal fun OrderPaymentManage.notifyDismissClickListener() {
    onDismissClickListener?.onItemClick(
        0,
        null
    )
}
