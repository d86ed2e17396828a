package com.ixdavel.mobile.ui.new_order

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.ixdavel.mobile.adapter.ProductsAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.relations.OrderWithItems
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.Links
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.getPHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NewOrder : AppCompatActivity() {

    private var order: Order? = null
    private val orderItems = ArrayList<OrderItem>()
    private var orderWithItems: OrderWithItems? = null

    var _order_id = 0

    var item = 0

    var cartSubTotal = 0f
    var cartDiscount = 0f
    var autoDiscountApplied = false
    private var serviceChargeEnabled = false
    private var serviceChargeVisible = false
    private var discountEnabled = false
    private var gratuityEnabled = false

    private var voucherPaymentsEnabled = false
    var voucherPaymentDone = true
    var voucherPaymentDoneAmount = 0f

    private var orderCompleteAuto = false

    var searchProductsAdapter: ProductsAdapter? = null
    var productsAdapter: ProductsAdapter? = null

    var splitOrderItems = ArrayList<OrderItem>()
    val objects = ArrayList<Any>()
    var selectedSplit: OrderSplit? = null
    private var shouldOpenSplitScreen = false
    private var shouldFetchDeliveryCharge = false

    var cartServiceCharge = 0f
    private var deliveryCharge = 0f
    var cartGratuity = 0f

    private var myApp = MyApp.ourInstance

    private var unique_id: String? = null

    private var serviceChargeSetting: SiteSetting? = null
    private var serviceChargeTypeSetting: SiteSetting? = null
    var serviceChargeAutoMode = false

    var canEditOrder = false

    // Loads the order from the local database in the background, recalculates its
    // totals, status and split handling, and then refreshes the item lists.
    private fun fetchOrderOfflineRxJava() {
        // This only catches errors raised while building the chain. Failures in the background
        // work never reach it.
        try {
            Observable.fromCallable {
                // Only NumberFormatException is caught here, for example from the service charge
                // setting parse. Any other exception goes to onError, which does nothing, so the
                // order is not saved and the lists are not refreshed.
                try {
                    Log.e(" 11 Do in Background", "FetchOrderOfflineAsyncTask")

                    orderWithItems = myApp.appDatabase.orderDao().orderWithItems(_order_id)


                    Log.e(" 22 Do in Background", "FetchOrderOfflineAsyncTask")
                    if (orderWithItems != null) {
                        order = orderWithItems!!.getOrder()

                        Log.e(" 33 Do in Background", "FetchOrderOfflineAsyncTask")

                        var splitHasException = false

                        // If recalculating split paid amounts fails, the flag makes each split's
                        // paid_amount be rebuilt from its payments further down.
                        if (order!!.split_type != null) {
                            try {
                                appDatabase.orderSplitDao().updatePaidAmount(_order_id)
                            } catch (e: Exception) {
                                splitHasException = true

                                e.printStackTrace()
                            }
                        }

                        // total_paid is recalculated from the payments on every refresh instead of
                        // trusting the stored value.
                        val total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(_order_id)

                        order!!.total_paid = total_paid

                        // Unknown type ids keep the stored order_type. This mapping has to run
                        // before the service charge check, which compares the setting's entries
                        // with the order type name.
                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals("1")) {
                                order!!.order_type = "Dine in"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals("2")) {
                                order!!.order_type = "Collection"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals("3")) {
                                order!!.order_type = "Delivery"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals("4")) {
                                order!!.order_type = "Bar"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals("5")) {
                                order!!.order_type = "Waiting"
                            }
                        }

                        // Without the flag the stored delivery charge is used.
                        if (shouldFetchDeliveryCharge) {
                            order!!.delivery_charge = deliveryCharge
                        }

                        Log.e(
                            "deliveryCharge",
                            deliveryCharge.toString() + " " + order!!.delivery_charge
                        )

                        if (serviceChargeVisible) {
                            val services_charges = myApp.findSetting("service_charge_order_type")
                            if (services_charges != null) {


                                val funcation = Links.split_funcation(services_charges.value)
                                // The first matching entry enables the charge. If nothing matches,
                                // the last pass leaves it false. An empty list, or a missing
                                // setting, keeps the value from the previous refresh.
                                for (i in funcation.indices) {
                                    val s = funcation[i]
                                    if (order!!.order_type.equals(s, ignoreCase = true)) {
                                        serviceChargeEnabled = true
                                        break
                                    } else {
                                        serviceChargeEnabled = false
                                    }
                                }
                            }
                        }

                        if (!Validators.isNullOrEmpty(order!!.table_id)) {
                            val table =
                                appDatabase.tableDao().view(order!!.table_id)!!
                            order!!.table_number = table.number
                        }

                        order!!.order_payments = orderWithItems!!.orderPayments as ArrayList
                        order!!.order_splits = orderWithItems!!.orderSplits as ArrayList

                        if (splitHasException) {
                            for (_orderSplit in order!!.order_splits!!) {
                                val paid_amount =
                                    appDatabase.orderPaymentDao()
                                        .getSplitTotalPaidAmount(
                                            _order_id,
                                            _orderSplit._id
                                        )

                                _orderSplit.paid_amount = paid_amount


                                appDatabase.orderSplitDao().update(_orderSplit)
                            }
                        }
                        // A fresh list is set on every refresh, so the null check when adding
                        // items always passes and items are never added twice.
                        order!!.order_items = ArrayList()
                        orderItems.clear()
                        val orderItemSplits: MutableMap<OrderSplit, MutableList<OrderItem>> =
                            HashMap()

                        for (orderItemWithAddon in orderWithItems!!.orderItems!!) {
                            val orderItem = orderItemWithAddon.orderItem!!
                            orderItem.order_item_addons = (
                                orderItemWithAddon.orderItemAddons as ArrayList
                            )
                            orderItem.order_item_ingredients = (
                                orderItemWithAddon.orderItemIngredients as ArrayList
                            )
                            if (order!!.order_items != null) {
                                order!!.order_items!!
                                    .add(orderItem)
                            }
                            // A split id of 0 marks an item that belongs to no split.
                            if (orderItem!!._order_split_id == 0) {
                                orderItems.add(orderItem)
                            } else {
                                // The map key is a new OrderSplit carrying only _id, so grouping
                                // items under one split depends on how OrderSplit compares
                                // instances.
                                val orderSplit1 = OrderSplit()
                                orderSplit1._id = orderItem._order_split_id

                                var orderSplit1Items: MutableList<OrderItem> = ArrayList()

                                unique_id = (if (selectedSplit != null) {
                                    selectedSplit!!.unique_id
                                } else {
                                    null
                                }).toNonNullString()

                                // Only items of the selected split are collected. Every other
                                // split still gets a map entry holding an empty list, so its
                                // header row is shown with no items under it.
                                if (selectedSplit != null) if (orderSplit1!!._id ==
                                    selectedSplit!!._id
                                ) {
                                    if (orderItemSplits.containsKey(orderSplit1)) {
                                        orderSplit1Items = orderItemSplits[orderSplit1]!!
                                    }
                                    orderSplit1Items.add(orderItem)
                                }
                                orderItemSplits[orderSplit1] = orderSplit1Items
                            }
                        }

                        // Reverses the order returned by the DAO, for display.
                        orderItems.reverse()

                        if (!Validators.isNullOrEmpty(order!!.split_type)) {
                            if (order!!.split_type
                                    .equals("order_item", ignoreCase = true)
                            ) {
                                // The layout is unsplit items first, then each split header
                                // followed by its items. Splits come from a HashMap, so their
                                // order between refreshes is not fixed.
                                objects.clear()
                                objects.addAll(orderItems)

                                for ((orderItemSplit, value) in orderItemSplits) {
                                    val splitWithItems = value

                                    val split1 = appDatabase.orderSplitDao()
                                        .view(orderItemSplit._id)

                                    if (selectedSplit != null) if (split1!!._id ==
                                        selectedSplit!!._id
                                    ) {
                                        split1.selected = true
                                    }

                                    LogUtils.e("ONREFRESH : SPLIT: " + Gson().toJson(split1))

                                    objects.add(split1!!)
                                    objects.addAll(splitWithItems)
                                }
                            } else {
                                objects.clear()
                                objects.addAll(orderItems)
                            }
                        } else {
                            objects.clear()
                            objects.addAll(orderItems)
                        }

                        order!!.customer = (
                            myApp.appDatabase.customerDao().view(
                                order!!._customer_id
                            )
                        )
                        // Falls back from the local customer id to customer_id when the first
                        // lookup finds no customer.
                        if (order!!.customer == null) {
                            order!!.customer = (
                                appDatabase.customerDao()
                                    .view(order!!.customer_id)
                            )
                        }

                        // A stored non-zero service charge always wins over the computed one.
                        if (order!!.service_charge == 0f) {
                            Log.e("serviceChargeEnabled", " " + serviceChargeEnabled)

                            if (serviceChargeEnabled) {
                                if (serviceChargeAutoMode) {
                                    val value = serviceChargeSetting!!.value!!.toFloat()

                                    // cartSubTotal is reassigned from the order only further down,
                                    // so a percentage charge uses the subtotal from the previous
                                    // refresh, or 0 on the first one. For example, a subtotal of
                                    // 40 at 10 gives 4. When the charge is enabled but not in auto
                                    // mode, the previous cartServiceCharge is kept.
                                    cartServiceCharge =
                                        if (serviceChargeTypeSetting!!.value.equals(
                                                "flat",
                                                ignoreCase = true
                                            )
                                        ) {
                                            value
                                        } else {
                                            if (value > 0) {
                                                (cartSubTotal * value / 100)
                                            } else {
                                                0f
                                            }
                                        }
                                }
                            } else {
                                cartServiceCharge = 0f
                            }
                        } else {
                            cartServiceCharge = order!!.service_charge
                        }

                        // Item splits drop the service charge and switch off discount and
                        // gratuity. Nothing in this method switches those flags back on, so later
                        // refreshes keep them off.
                        if (order!!.split_type != null) {
                            if (order!!.split_type
                                    .equals("order_item", ignoreCase = true)
                            ) {
                                cartServiceCharge = 0f
                                discountEnabled = false
                                gratuityEnabled = false
                            }
                        }
                        order!!.service_charge = cartServiceCharge

                        cartSubTotal = order!!.sub_total

                        cartDiscount = order!!.discount
                        cartGratuity = order!!.gratuity

                        if (discountEnabled) {
                            val discountDao =
                                appDatabase.discountDao()

                            val current_day = "%" + myApp.current_day + "%"
                            val type = "%" + order!!.order_type_id + "%"

                            val eligibleDiscounts = discountDao.eligibleDiscounts(
                                current_day,
                                type,
                                order!!.sub_total,
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"),
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd")
                            )!!
                            // Only the first eligible discount is used. Its type must be flat or
                            // percentage, or autoDiscountApplied stays false. For example, 10
                            // percent of a 50 subtotal gives 5.
                            if (eligibleDiscounts.isNotEmpty()) {
                                val discount = eligibleDiscounts[0]

                                autoDiscountApplied = false

                                if (!Validators.isNullOrEmpty(discount!!.discount_type) && discount.discount_type
                                        .equals("flat", ignoreCase = true)
                                ) {
                                    cartDiscount =
                                        if (cartSubTotal > 0) discount.discount
                                                else 0f
                                    autoDiscountApplied = true
                                }
                                if (!Validators.isNullOrEmpty(discount.discount_type) && discount.discount_type
                                        .equals("percentage", ignoreCase = true)
                                ) {
                                    cartDiscount =
                                        if (cartSubTotal > 0) (cartSubTotal * discount.discount / 100)
                                                else
                                                0f
                                    autoDiscountApplied = true
                                }
                            } else {
                                // Having no eligible discount clears only a discount this code
                                // applied itself, so a discount set another way is kept.
                                if (autoDiscountApplied) {
                                    cartDiscount = 0f
                                }
                            }
                        }

                        order!!.discount = cartDiscount
                        
                        // For example, 50 sub total, 0 gratuity, 5 service, 2.5 delivery and 5
                        // discount give 52.5.
                        order!!.total = (
                            order!!.sub_total +
                                    order!!.gratuity + order!!.service_charge +
                                    order!!.delivery_charge - order!!.discount
                        )

                        // Orders with status 5 (set below as completed) or 10 keep their status
                        // and updated_at, but other fields are still saved.
                        if (!order!!.order_status_id
                                .equals("5") && !order!!.order_status_id.equals("10")
                        ) {
                            if (order!!.total == 0f) {
                                order!!.order_status_id = "1"
                                order!!.order_status = "Taking Order"
                            } else {
                                // A payment status of 1 moves the order to completed or paid. Any
                                // other value leads to part payment or an earlier status.
                                if (CommonFunctions.orderPaymentStatus(
                                        order!!.total,
                                        order!!.total_paid
                                    )
                                    == 1
                                ) {

                                    if (orderCompleteAuto) {
                                        order!!.order_status_id = "5"
                                        order!!.order_status = "Order Completed"
                                    } else {
                                        // Status 6 is not replaced by paid.
                                        if (!order!!.order_status_id.equals("6")) {
                                            order!!.order_status_id = "4"
                                            order!!.order_status = "Order Paid"
                                        }
                                    }
                                } else {
                                    if (order!!.total_paid > 0) {
                                        order!!.order_status_id = "7"
                                        order!!.order_status = "Part Payment Received"
                                    } else {
                                        if (Validators.isNullOrEmpty(order!!.order_action_id)) {
                                            order!!.order_status_id = "1"
                                            order!!.order_status = "Taking Order"
                                        } else {
                                            // Status 3 is kept rather than reset to 2.
                                            if (!order!!.order_status_id.equals("3")) {
                                                order!!.order_status_id = "2"
                                                order!!.order_status = "Order Taken"
                                            }
                                        }
                                    }
                                }
                            }

                            LogUtils.e("Updating TABLE onrefresh order status " + order!!.order_status)
                            order!!.updated_at = (
                                CommonFunctions.convertMsToDesiredFormat(
                                    System.currentTimeMillis(),
                                    getPHP_DATE_TIME_FORMAT_ZULU()
                                )
                            )
                        }

                        // Saved on every refresh, so the recalculated totals and status are stored
                        // even if nothing changed.
                        myApp.appDatabase.orderDao().update(order)

                        myApp.setOrderItems(orderItems)

                        // This code runs on an io thread, so adapter updates must be posted to the
                        // main thread.
                        runOnUiThread {
                            if (productsAdapter != null) {
                                productsAdapter!!.notifyDataSetChanged()
                            }
                            if (searchProductsAdapter != null) {
                                searchProductsAdapter!!.notifyDataSetChanged()
                            }
                        }

                        val paymentMethod =
                            appDatabase.paymentMethodDao().view("5")

                        // A voucher payment is offered only for unsplit orders with method 5
                        // enabled and no payment recorded under it yet. In the other branch
                        // voucherPaymentDone keeps its previous value.
                        if (order!!.split_type == null && paymentMethod != null && !paymentMethod.disabled) {
                            val orderPayment = appDatabase.orderPaymentDao()
                                .findByMethod(_order_id, "5")

                            voucherPaymentsEnabled = (orderPayment == null)
                            voucherPaymentDone = (orderPayment != null)

                            if (orderPayment != null) {
                                voucherPaymentDoneAmount = orderPayment.amount
                            }
                        } else {
                            voucherPaymentsEnabled = false
                        }

                        // This local shadows the field and is copied into it below.
                        var shouldOpenSplitScreen = false
                        if (!Validators.isNullOrEmpty(order!!.split_type)) {
                            if (order!!.split_type.equals("order_item", true)) {
                                val nonSplitedItemsCount = appDatabase.orderItemDao()
                                    .listNonSplitItemsCount(_order_id)
                                if (nonSplitedItemsCount > 0) {
                                    shouldOpenSplitScreen = true
                                } else {
                                    shouldOpenSplitScreen = false
                                }
                            } else {
                                shouldOpenSplitScreen = false
                            }
                        } else {
                            shouldOpenSplitScreen = false
                        }

                        this.shouldOpenSplitScreen = shouldOpenSplitScreen

                        // Orders split per person are never editable; others only until fully paid
                        var canEditOrder = false

                        if (Validators.isNullOrEmpty(order!!.split_type)
                            || !order!!.split_type.equals("person", true)
                        ) {
                            if (CommonFunctions.orderPaymentStatus(
                                    order!!.total,
                                    order!!.total_paid
                                ) != 1
                            ) {
                                canEditOrder = true
                            }
                        }

                        // onNext reads this field rather than the local, because the local is not
                        // visible there.
                        this.canEditOrder = canEditOrder
                    }
                }
                catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                // Always emits true, even when no order was found or a NumberFormatException cut
                // the work short, so onNext runs every time and has to check getOrder() itself.
                return@fromCallable true
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(success: Boolean) {
                        try {
                            if (getOrder() != null) {
                                updateEditOrderItems(canEditOrder)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
