package com.ixdavel.mobile.ui.new_order

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.adapter.SplitOrderItemsAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.google.gson.Gson
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {

    var splitOrderItemsAdapter: SplitOrderItemsAdapter? = null
    var nonSplitOrderItems: ArrayList<OrderItem> = ArrayList()
    var splitOrderItems: ArrayList<OrderItem> = ArrayList()
    private val orderSplits: ArrayList<OrderSplit> = ArrayList()
    private var order: Order? = null
    var selectedSplit: OrderSplit? = null
    private var splitByItem = false
    var item = 0
    var _order_id = 0

    /**
     * Moves one unit of orderItem into selectedSplit and returns at once. The database work runs
     * on the IO dispatcher, and nextThing runs on the main thread only after every write has
     * finished.
     */
    private fun AddItemToSplitAsync(orderItem: OrderItem, nextThing: Callable<Void?>) {
        try {
            var orderItemFound = false
            lifecycleScope.launch(Dispatchers.IO) {
                var splitItemIndex = 0
                LogUtils.e("AddItemToSplitAsync Called")
                // Stop unless every split before the selected one is saved and already holds items
                for (s in orderSplits) {
                    if (s._id == selectedSplit!!._id)
                        break
                    if (s._id <= 0)
                        return@launch
                    val count =
                        getAppDatabase().orderItemDao()
                            .count(s._id)
                    if (count == 0)
                        return@launch
                }
                if (selectedSplit == null) {
                    if (orderSplits.isNotEmpty()) {
                        selectedSplit = orderSplits[0]
                        selectedSplit?.selected = true
                    }
                }

                if (selectedSplit != null) {
                    // A split with a non-positive id has not been stored yet. It is inserted here
                    // so that items can point at the row id the insert returns.
                    if (selectedSplit!!._id <= 0) {
                        selectedSplit!!._id = 0
                        val tsLong: Long = System.currentTimeMillis() / 1000
                        // This joins seconds since the epoch, the business id and the registered
                        // device id as text, with no separator between them.
                        selectedSplit!!.unique_id =
                            tsLong.toString() + getMyPreferences().businessId + getMyPreferences().registeredDevice!!.id
                        selectedSplit!!._id = getAppDatabase().orderSplitDao()
                            .insert(selectedSplit!!).toInt()
                    }
                }

                // If the item already has a row in this split, that row gains one unit and all its
                // totals are recalculated.
                for (splitOrderItem in splitOrderItems) {
                    if (splitOrderItem._id == orderItem._id) {
                        orderItemFound = true

                        splitOrderItem._order_split_id = selectedSplit!!._id
                        splitOrderItem.order_split_id = selectedSplit!!.id
                        splitOrderItem.unique_id = selectedSplit!!.unique_id
                        splitOrderItem.quantity += 1
                        splitOrderItem.sub_total =
                            splitOrderItem.price * splitOrderItem.quantity
                        // The per-unit addon and ingredient prices are read from orderItem, not
                        // from the split row. For example, with price 4.0, a quantity going from 2
                        // to 3 and an addon price of 0.5, the results are sub_total 12.0 and
                        // addons_price 1.5.
                        splitOrderItem.addons_price =
                            getAddonPrice(orderItem) * splitOrderItem.quantity
                        splitOrderItem.ingredients_price =
                            getIngredientPrice(orderItem) * splitOrderItem.quantity
                        splitOrderItem.total =
                            splitOrderItem.sub_total + splitOrderItem.addons_price + splitOrderItem.ingredients_price + (splitOrderItem.instruction_price * splitOrderItem.quantity)
                        getAppDatabase().orderItemDao()
                            .update(splitOrderItem)
                        LogUtils.e("ORDER ITEM UPDATED",Gson().toJson(splitOrderItem))
                        getAppDatabase().orderSplitDao()
                            .updateTotalAmount(_order_id, selectedSplit!!._id)
                        break
                    }
                    splitItemIndex += 1
                }

                if (!orderItemFound) {
                    // With more than one unit, the row is split in two. A new quantity-1 row goes
                    // into the split and the source row keeps the rest. For example, a quantity of
                    // 3 becomes 1 in the split and 2 left unsplit.
                    if (orderItem.quantity > 1) {
                        // The JSON round trip makes a separate object, so the edits below do not
                        // change orderItem.
                        val splitOrderItem = Gson().fromJson(
                            Gson().toJson(orderItem),
                            OrderItem::class.java
                        )
                        // An _id of 0 makes this a new row rather than an overwrite of the source
                        // row.
                        splitOrderItem._id = 0
                        splitOrderItem._order_split_id = selectedSplit!!._id
                        splitOrderItem.order_split_id = selectedSplit!!.id
                        splitOrderItem.quantity = 1
                        splitOrderItem.sub_total =
                            splitOrderItem.price * splitOrderItem.quantity
                        splitOrderItem.addons_price =
                            getAddonPrice(splitOrderItem) * splitOrderItem.quantity
                        splitOrderItem.ingredients_price =
                            getIngredientPrice(splitOrderItem) * splitOrderItem.quantity
                        splitOrderItem.total =
                            splitOrderItem.sub_total + splitOrderItem.addons_price + splitOrderItem.ingredients_price + (splitOrderItem.instruction_price * splitOrderItem.quantity)
                        splitOrderItem.unique_id = selectedSplit!!.unique_id
                        getAppDatabase().orderItemDao().insert(splitOrderItem)

                        // The remaining row keeps its local _id but loses its id and no longer
                        // carries a split's unique_id.
                        orderItem.id = null
                        orderItem.quantity -= 1
                        orderItem.sub_total =
                            orderItem.price * orderItem.quantity
                        orderItem.addons_price =
                            getAddonPrice(orderItem) * orderItem.quantity
                        orderItem.ingredients_price =
                            getIngredientPrice(orderItem) * orderItem.quantity
                        orderItem.total =
                            orderItem.sub_total + orderItem.addons_price + orderItem.ingredients_price + (orderItem.instruction_price * orderItem.quantity)
                        orderItem.unique_id = ""
                        getAppDatabase().orderItemDao().update(orderItem)
                    } else {
                        orderItem._order_split_id = selectedSplit!!._id
                        orderItem.order_split_id = selectedSplit!!.id
                        orderItem.unique_id = selectedSplit!!.unique_id
                        if (getAppDatabase().orderItemDao()
                                .view(orderItem._id) == null
                        )
                            getAppDatabase().orderItemDao().insert(orderItem)
                        else
                            getAppDatabase().orderItemDao().update(orderItem)
                    }
                    getAppDatabase().orderSplitDao()
                        .updateTotalAmount(_order_id, selectedSplit!!._id)
                }

                // Any change to the split resets the order-level charges, discount and gratuity to
                // 0 and sets total back to sub_total.
                getOrder()!!.split_type = if (splitByItem) "order_item" else "person"
                getOrder()!!.service_charge = 0.0F
                getOrder()!!.discount = 0.0F
                getOrder()!!.gratuity = 0.0F
                getOrder()!!.delivery_charge = 0.0F
                getOrder()!!.total = getOrder()!!.sub_total
                getOrder()!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
                // Payments with method "5" are dropped, and total_paid is then recomputed from the
                // payments that remain.
                getAppDatabase().orderPaymentDao().deletePaymentMethodPayment(getOrder()!!._id,"5")
                getOrder()!!.total_paid = getAppDatabase().orderPaymentDao().getTotalPaidAmount(getOrder()!!._id)
                getAppDatabase().orderDao().update(getOrder())

                withContext(Dispatchers.Main) {
                    nextThing.call()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tapping an item in this two-column grid sends one unit back to the unsplit list and then
     * reloads the split order.
     */
    private fun setOrderedItemsAdapter(rvOrderedItems: RecyclerView?) {
        splitOrderItemsAdapter =
            SplitOrderItemsAdapter(
                splitOrderItems,
                false,
                object : RecyclerViewItemClickListener {
                    override fun onItemClick(
                        position: Int,
                        `object`: Any?
                    ) {
                        // Any click payload that is not an OrderItem throws ClassCastException
                        // here.
                        val item = `object` as OrderItem
                        RemoveItemFromSplitAsync(item) {
                            fetchSplitOrderOffline(false)
                            null
                        }
                    }
                })
        rvOrderedItems?.layoutManager = GridLayoutManager(this, 2)
        rvOrderedItems?.adapter = splitOrderItemsAdapter
    }

    /**
     * Returns the tapped item to the unsplit list. As with adding, the work runs on IO and
     * nextThing runs on the main thread afterwards.
     */
    private fun RemoveItemFromSplitAsync(orderItems: OrderItem, nextThing: Callable<Void?>) {
        try {
            var orderItemFound = false
            LogUtils.e("RemoveItemFromSplitAsync Called")
            lifecycleScope.launch(Dispatchers.IO) {
                var splitItemIndex = 0
                for (nonSplitItem in nonSplitOrderItems) {
                    if (nonSplitItem._id == orderItems._id) {
                        orderItemFound = true
                        nonSplitItem.quantity += 1
                        nonSplitItem.sub_total =
                            nonSplitItem.price * nonSplitItem.quantity
                        nonSplitItem.addons_price =
                            getAddonPrice(orderItems) * nonSplitItem.quantity
                        nonSplitItem.ingredients_price =
                            getIngredientPrice(orderItems) * nonSplitItem.quantity
                        nonSplitItem.total =
                            nonSplitItem.sub_total + nonSplitItem.addons_price + nonSplitItem.ingredients_price + (nonSplitItem.instruction_price * nonSplitItem.quantity)

                        // Clearing both split references marks the row as unsplit.
                        nonSplitItem.order_split_id = null
                        nonSplitItem._order_split_id = 0
                        getAppDatabase().orderItemDao().insert(nonSplitItem)
                        getAppDatabase().orderSplitDao()
                            .updateTotalAmount(_order_id, selectedSplit!!._id)
                        break
                    }
                    splitItemIndex += 1
                }

                // With no matching unsplit row, the tapped row itself becomes unsplit with a
                // quantity forced to 1. For example, a split row holding 3 comes back as 1.
                if (!orderItemFound) {
                    orderItems.order_split_id = null
                    orderItems._order_split_id = 0
                    orderItems.quantity = 1
                    orderItems.sub_total = orderItems.price * orderItems.quantity
                    orderItems.addons_price =
                        getAddonPrice(orderItems) * orderItems.quantity
                    orderItems.ingredients_price =
                        getIngredientPrice(orderItems) * orderItems.quantity
                    orderItems.total =
                        orderItems.sub_total + orderItems.addons_price + orderItems.ingredients_price + (orderItems.instruction_price * orderItems.quantity)
                    getAppDatabase().orderItemDao().insert(orderItems)
                    getAppDatabase().orderSplitDao()
                        .updateTotalAmount(_order_id, selectedSplit!!._id)
                }

                withContext(Dispatchers.Main) {nextThing.call()}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
