/*
 * Click listener for checkout list rows that ignores every click, so the list has a listener but
 * no action.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener

class CartCheckoutNoOpItemClickListener : RecyclerViewItemClickListener {
    override fun onItemClick(position: Int, data: Any?) {}
}
