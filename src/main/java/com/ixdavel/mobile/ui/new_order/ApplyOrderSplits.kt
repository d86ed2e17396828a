/*
 * Refreshes the bill-split summary and the order lists of a NewOrder. If the order has a split
 * type, the summary shows one of two things, and the split group is made visible. When the
 * not-split option is activated, it shows the remaining unpaid balance. Otherwise it shows the
 * selected split's name and total. The three adapters are refreshed in every case.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.utils.toNonNullString

fun applyOrderSplits(newOrder: NewOrder, remainingBalance: Float) {
    // order is asserted non-null, so this throws when no order is set.
    if (!Validators.isNullOrEmpty(newOrder.order!!.split_type)) {
        if (newOrder.rbNotSplittedItem != null && newOrder.rbNotSplittedItem!!.isActivated) {
            newOrder.tvSplitGroupTotal?.setText("Unpaid Amount Remaining: ")
            newOrder.tvSplitGroupTotalValue?.setText(currencySymbol + MyApp.df.format(remainingBalance))
        } else {
            newOrder.tvSplitGroupTotal?.setText("Bill Split: " + toNonNullString(newOrder.selectedSplit?.group_name))
            // With no selected split, the total shows as 0.
            newOrder.tvSplitGroupTotalValue?.setText(currencySymbol + MyApp.df.format(newOrder.selectedSplit?.total ?: 0f))
        }

        newOrder.groupSplit?.setVisibility(View.VISIBLE)
    }
    newOrder.orderItemsAdapter?.updateListAndNotify(newOrder.objects)
    newOrder.addSplitGroupAdapter?.notifyDataSetChanged()
    newOrder.splitGroupAdapter?.notifyDataSetChanged()
}
