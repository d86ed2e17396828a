/*
 * Updates the split-order views of NewOrder from its current order, selected split and item lists,
 * using the remaining balance and non-split total passed in. Split labels change only when the
 * order has a split_type, while the three item adapters are refreshed in every case. Each view is
 * null-checked, so views that are not set up are skipped.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.ui.base.MyApp.df
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.utils.toNonNullString

/**
 * Refreshes the split-order totals, the "not splitted" radio button and the
 * order item adapters of NewOrder.
 */
class SplitOrderRefresh(
    private val newOrder: NewOrder,
    private val remainingBalance: Float,
    private val nonSplitTotal: Float
) {
    fun refresh() {
        if (!Validators.isNullOrEmpty(newOrder.order!!.split_type)) {
            // The not-splitted button shows only for an order_item split that has non-split items
            // left while the guest list is visible; otherwise it is hidden.
            if (newOrder.nonSplitOrderItems != null && !newOrder.nonSplitOrderItems!!.isEmpty() && newOrder.rvGuest != null && newOrder.rvGuest!!.visibility == View.VISIBLE && newOrder.order!!.split_type.equals("order_item", ignoreCase = true)) {
                if (newOrder.rbNotSplittedItem != null) {
                    newOrder.rbNotSplittedItem!!.visibility = View.VISIBLE
                }
            } else {
                if (newOrder.rbNotSplittedItem != null) {
                    newOrder.rbNotSplittedItem!!.visibility = View.GONE
                }
            }
            // An activated not-splitted button shows the unpaid remaining balance; otherwise the
            // label shows the selected split's group name and total, with 0 when no split is
            // selected.
            if (newOrder.rbNotSplittedItem != null && newOrder.rbNotSplittedItem!!.isActivated) {
                if (newOrder.tvSplitGroupTotal != null) newOrder.tvSplitGroupTotal!!.text = "Unpaid Amount Remaining: "
                if (newOrder.tvSplitGroupTotalValue != null) newOrder.tvSplitGroupTotalValue!!.text = currencySymbol + MyApp.df.format(remainingBalance)
            } else {
                if (newOrder.tvSplitGroupTotal != null) newOrder.tvSplitGroupTotal!!.text = "Bill Split: " + toNonNullString(newOrder.selectedSplit?.group_name)
                if (newOrder.tvSplitGroupTotalValue != null) newOrder.tvSplitGroupTotalValue!!.text = currencySymbol + MyApp.df.format(newOrder.selectedSplit?.total ?: 0f)
            }
            if (newOrder.tvRemainTotal != null) newOrder.tvRemainTotal!!.text = "Remaining: " + currencySymbol + " " + df.format(nonSplitTotal)
            if (newOrder.tvItemTotal != null) newOrder.tvItemTotal!!.text = "Total: " + currencySymbol + " " + df.format(if (newOrder.selectedSplit == null) 0f else newOrder.selectedSplit!!.total)
            if (newOrder.groupSplit != null) newOrder.groupSplit!!.visibility = View.VISIBLE
        }
        // The adapters are refreshed from NewOrder's current lists, so those lists should be
        // updated before refresh is called.
        if (newOrder.orderItemsAdapter != null) {
            newOrder.orderItemsAdapter!!.updateListAndNotify(newOrder.objects)
        }
        if (newOrder.nonsplitOrderItemsAdapter != null) {
            newOrder.nonsplitOrderItemsAdapter!!.updateItems(newOrder.nonSplitOrderItems)
        }
        if (newOrder.splitOrderItemsAdapter != null) {
            newOrder.splitOrderItemsAdapter!!.updateItems(newOrder.splitOrderItems)
        }
    }
}
