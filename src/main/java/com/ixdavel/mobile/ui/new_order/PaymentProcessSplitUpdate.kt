/*
 * Refreshes the split-payment views after a payment by clearing the adapter's split selection and
 * showing the remaining balance. It sets the group total labels either to that remainder or to the
 * selected split's name and total, then scrolls the guest list to the next split.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.utils.toNonNullString

internal fun paymentProcessSplitUpdate(
    newOrder: NewOrder,
    remainingBalance: Float,
    nextSelectedSplitPosition: Int
) {
    newOrder.splitGroupAdapter?.changeSelectedSpliTo0()
    newOrder.splitGroupAdapter?.notifyDataSetChanged()
    newOrder.tvRemainningAmount?.text = "Unpaid Amount Remaining: $currencySymbol${MyApp.df.format(remainingBalance)}"
    // When the unsplit option is active, both labels show the remaining balance; otherwise they
    // show the selected split, with a total of 0 when no split is selected.
    if (newOrder.rbNotSplittedItem?.isActivated == true) {
        newOrder.tvSplitGroupTotal?.text = "Unpaid Amount Remaining: "
        newOrder.tvSplitGroupTotalValue?.text = "$currencySymbol${MyApp.df.format(remainingBalance)}"
    } else {
        newOrder.tvSplitGroupTotal?.text = "Bill Split: ${newOrder.selectedSplit?.group_name.toNonNullString()}"
        newOrder.tvSplitGroupTotalValue?.text = "$currencySymbol${MyApp.df.format(newOrder.selectedSplit?.total ?: 0f)}"
    }
    // A value of -1 means there is no next split, so the list is not scrolled.
    if (nextSelectedSplitPosition != -1)
        newOrder.rvGuest?.smoothScrollToPosition(nextSelectedSplitPosition)
}
