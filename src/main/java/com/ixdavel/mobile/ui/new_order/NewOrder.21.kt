package com.ixdavel.mobile.ui.new_order

import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.adapter.SplitOrderItemsAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.relations.OrderWithItems
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.Validators
import com.google.gson.Gson
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {

    var item: Int = 0
    var rbNotSplittedItem: RadioButton? = null

    var nonSplitOrderItems: ArrayList<OrderItem?> = ArrayList()
    var splitOrderItems: ArrayList<OrderItem?>  = ArrayList()
    var order: Order? = null
    private var orderWithItems: OrderWithItems? = null
    var nonsplitOrderItemsAdapter: SplitOrderItemsAdapter? =  null
    var selectedSplit: OrderSplit? = null
    val objects: ArrayList<Any> = ArrayList<Any>()

    private val orderItems: ArrayList<OrderItem> = ArrayList()

    var canEditOrder: Boolean = false

    private fun fetchSplitOrderAsync(nextThing: Callable<Void>?) {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                val orderWithItems: OrderWithItems? =
                    myApp.appDatabase.orderDao().orderWithItems(_order_id)
                if (orderWithItems != null) {
                    // Both values come from the order held before this reload, because `order` is
                    // replaced on the next lines. `order` must already be set. Example: total 50,
                    // total_paid 20 gives remainingBalance 30.
                    val total: Float = order!!.total
                    val remainingBalance: Float = total - order!!.total_paid

                    order = orderWithItems.order
                    order!!.order_payments = orderWithItems.orderPayments as ArrayList?
                    order!!.order_splits = orderWithItems.orderSplits as ArrayList?

                    // now check paid for each split
                    for (orderSplit in order!!.order_splits!!) {
                        // Each split's paid amount is recalculated from its stored payments and
                        // written back, so the split rows match the payments table.
                        orderSplit.paid_amount =
                            appDatabase.orderPaymentDao()
                                .getSplitTotalPaidAmount(_order_id, orderSplit._id)
                        appDatabase.orderSplitDao().update(orderSplit)
                    }

                    order!!.order_items = ArrayList()

                    for (item in orderWithItems.orderItems!!) {
                        val orderItem: OrderItem? = item!!.orderItem
                        if (orderItem != null) {
                            orderItem.order_item_addons =
                                item.orderItemAddons as ArrayList?
                        }
                        if (orderItem != null) {
                            orderItem.order_item_ingredients =
                                item.orderItemIngredients as ArrayList?
                        }
                        if (orderItem != null) {
                            order!!.order_items?.add(orderItem)
                        }
                    }

                    // add customer
                    val customerDao = myApp.appDatabase.customerDao()
                    order!!.customer = customerDao.view(order!!._customer_id)


                    for (oit in order!!.order_items!!) {
                        // Only items with a split id are touched. Their stored link is set to the
                        // id of the split row found, and items whose split is not found are left
                        // unchanged.
                        if (!Validators.isNullOrEmpty(oit.order_split_id)) {
                            val dbOrderSplit = myApp.appDatabase.orderSplitDao().view(oit.order_split_id)
                            if (dbOrderSplit != null) {
                                oit._order_split_id = dbOrderSplit._id
                                myApp.appDatabase.orderItemDao().update(oit)
                            }
                        }
                    }

                    nonSplitOrderItems.clear()
                    nonSplitOrderItems.addAll(appDatabase.orderItemDao().listNonSplitItems(_order_id))
                    // The list is refilled with unsplit items only when no split is selected and
                    // the unsplit radio button is activated.
                    if (selectedSplit == null && rbNotSplittedItem != null) {
                        if (rbNotSplittedItem!!.isActivated()) {
                            objects.clear()
                            objects.addAll(nonSplitOrderItems)
                        }
                    }
                    val notSplittedTotal: Float =
                        appDatabase.orderItemDao().listNonSplitTotal(_order_id)
                    splitOrderItems = ArrayList()
                    // A selected split is reloaded only when its id is positive. Its items then
                    // replace whatever the list was showing.
                    if (selectedSplit != null && selectedSplit!!._id > 0) {
                        selectedSplit =
                            appDatabase.orderSplitDao().view(if (selectedSplit != null) selectedSplit!!._id else 0)
                        splitOrderItems.addAll(appDatabase.orderItemDao()
                            .listSplitItems(if (selectedSplit != null) selectedSplit!!._id else 0))
                        objects.clear()
                        objects.addAll(splitOrderItems)
                    }

                    // A "person" split, matched ignoring case, always blocks editing. Otherwise
                    // the order stays editable unless orderPaymentStatus returns 1.
                    if (!Validators.isNullOrEmpty(order!!.split_type) && "person".equals(
                            order!!.split_type,
                            ignoreCase = true
                        )
                    ) {
                        canEditOrder = false
                    } else {
                        canEditOrder =
                            (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid)
                                    != 1)
                    }


                    // The screen update must run on the main thread, because this coroutine runs
                    // on the IO dispatcher.
                    withContext(Dispatchers.Main) {
                        showSplitOrderState(remainingBalance, notSplittedTotal)
                    }
                }
                // This runs on the main thread even when no order row was found, so callers always
                // get their callback.
                withContext(Dispatchers.Main) {
                    nextThing?.call()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    var _order_id = 0

    private fun setRemainItemsAdapter(rvRemainingItems: RecyclerView?) {
        nonsplitOrderItemsAdapter = SplitOrderItemsAdapter(
            nonSplitOrderItems,
            true,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    LogUtils.e("nonsplitClick: ${Gson().toJson(data)}")
                    val item = data as OrderItem

                    // After the item is added, split state is reloaded. The lambda returns null to
                    // satisfy Callable<Void>.
                    AddItemToSplitAsync(item) {
                        fetchSplitOrderOffline(false)
                        null
                    }
                }
            })

        // Remaining items are shown in two columns.
        rvRemainingItems?.layoutManager = GridLayoutManager(this, 2)
        rvRemainingItems?.adapter = nonsplitOrderItemsAdapter
    }

}
