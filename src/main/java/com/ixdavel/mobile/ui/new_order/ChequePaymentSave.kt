/*
 * Records a cheque payment only if it keeps the paid sum within what is owed. Earlier payments are
 * summed from the database for the split or the whole order, manage.totalAmount is added, and both
 * sides are rounded through MyApp.df before comparing. If the payment is too large, a toast is
 * shown on the main thread. Otherwise the payment is inserted, the order's paid total is refreshed
 * and saved, and the progress dialog and payment screen are dismissed. Only those UI steps switch
 * to Dispatchers.Main.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.showCustomToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveChequePayment(manage: OrderPaymentManage,orderPayment: OrderPayment) {
    var totalPaidAmount = 0f
    // A split id above zero selects the split's paid sum, zero or below uses the whole order, and
    // a null id throws.
    if (manage._order_split_id!! > 0) {
        totalPaidAmount = MyApp.df.format(
            manage.appDatabase.orderPaymentDao().getSplitTotalPaidAmount(
                manage._order_id!!, manage._order_split_id!!
            )
        ).toFloat()
    } else {
        totalPaidAmount = MyApp.df.format(
            manage.appDatabase.orderPaymentDao().getTotalPaidAmount(manage._order_id!!)
        ).toFloat()
    }
    // Example: 30 already paid plus 20 now gives check_total 50, which passes only if the rounded
    // total is at least 50.
    val check_total = MyApp.df.format(totalPaidAmount + manage.totalAmount!!).toFloat()
    // Checked against the split's total for a split, else the order's. Both sides are rounded
    // through MyApp.df before comparing, so float noise in the sums does not decide the result.
    val total = if (manage._order_split_id!! > 0) manage.appDatabase.orderSplitDao().view(manage._order_split_id!!)!!.total else manage.order.total
    if (check_total > MyApp.df.format(total).toFloat()) {
        withContext(Dispatchers.Main) {
            manage.activity?.let {
                showCustomToast(it, "You cannot pay more than total")
            }
        }
    } else {
        manage.appDatabase.orderPaymentDao().insert(orderPayment)
        // Due amount is cleared, and total_paid is re-read from all of the order's payments,
        // including the row just inserted.
        manage.order.due_amount = 0f
        manage.order.total_paid =
            manage.appDatabase.orderPaymentDao().getTotalPaidAmount(manage._order_id!!)
        manage.appDatabase.orderDao().update(manage.order)
        // With no activity the dialog and listener steps are skipped, but the payment is already
        // stored.
        if(manage.activity!=null) {
            withContext(Dispatchers.Main) {
                manage.progressBarDialog!!.dismiss()
                manage.onDismissClickListener?.onItemClick(0, null)
            }
        }
    }
}
