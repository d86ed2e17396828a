package com.ixdavel.mobile.ui.new_order

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixdavel.mobile.adapter.OrderItemsAdapter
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
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NewOrder : AppCompatActivity() {
    var productsAdapter: ProductsAdapter? = null
    var searchProductsAdapter: ProductsAdapter? = null
    var orderItemsAdapter: OrderItemsAdapter? = null

    private var myApp = MyApp.ourInstance

    var progressBarDialog: AlertDialog? = null
    private var unique_id: String? = null

    private var shouldOpenSplitScreen: Boolean = false

    internal var splitOrderItems = ArrayList<OrderItem>()
    internal val objects = ArrayList<Any>()
    internal var voucherPaymentDone: Boolean = true
    private val orderItems = ArrayList<OrderItem>()
    private var order: Order? = null
    private var orderWithItems: OrderWithItems? = null

    internal var _order_id = 0
    var item: Int = 0
    internal var canEditOrder: Boolean = false

    //offline Vars
    private var serviceChargeEnabled: Boolean = false
    var serviceChargeAutoMode = false
    private var discountEnabled: Boolean = false
    private var gratuityEnabled: Boolean = false

    private var serviceChargeSetting: SiteSetting? = null
    private var serviceChargeTypeSetting: SiteSetting? = null
    private var serviceChargeVisible: Boolean = false
    private var voucherPaymentsEnabled = false
    internal var voucherPaymentDoneAmount = 0f


    internal var autoDiscountApplied = false
    internal var cartSubTotal: Float = 0f
    internal var cartDiscount: Float = 0f
    internal var cartServiceCharge: Float = 0f
    internal var cartGratuity: Float = 0f
    internal var cartGrandTotal: Float = 0f
    internal var selectedSplit: OrderSplit? = null
    private var shouldFetchDeliveryCharge = false
    private var deliveryCharge = 0f
    private var orderCompleteAuto = false


    /**
     * Fetch order offline rx java redirect.
     *
     * @param redirect the redirect
     */
    private fun fetchOrderOfflineRxJavaRedirect(redirect: Boolean) {
        // Reloads order _order_id from the local database on an io thread, recalculates its
        // charges, discount, total and status, and saves it back. UI updates happen on the main
        // thread in onNext. If redirect is true, the table is also locked and the pay bill screen
        // may open.
        try {
            Observable.fromCallable {
                try {

                    Log.e(" 11 Do in Background", "FetchOrderOfflineAsyncTask")


                    orderWithItems = myApp.appDatabase.orderDao().orderWithItems(_order_id)


                    if (orderWithItems != null && orderWithItems!!.order != null && orderWithItems!!.order!!.order_items != null) {
                        Log.e(" order_itemsd", " " + orderWithItems!!.order!!.order_items?.size)
                    }

                    // With no order row, nothing is recalculated or saved.
                    if (orderWithItems == null) {
                        return@fromCallable true
                    }

                    order = orderWithItems!!.order

                    Log.e(" 33 Do in Background", "FetchOrderOfflineAsyncTask")
                    var splitException = false
                    // If updating split paid amounts in bulk fails, each split is recomputed one
                    // at a time further down.
                    if (order!!.split_type != null) {
                        try {
                            appDatabase.orderSplitDao().updatePaidAmount(_order_id)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            splitException = true
                        }

                    }

                    order!!.total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(_order_id)
                    // Order type ids outside 1 to 5 leave order_type unchanged.
                    if (order!!.order_type_id != null && order!!.order_type_id.equals("1")) {
                        order!!.order_type = "Dine in"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals("2")) {
                        order!!.order_type = "Collection"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals("3")) {
                        order!!.order_type = "Delivery"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals("4")) {
                        order!!.order_type = "Bar"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals("5")) {
                        order!!.order_type = "Waiting"
                    }

                    // A fetched delivery charge overrides the stored one only when
                    // shouldFetchDeliveryCharge is set.
                    if (shouldFetchDeliveryCharge) {
                        order!!.delivery_charge = deliveryCharge
                    }

                    Log.e("deliveryCharge", deliveryCharge.toString() + " " + order!!.delivery_charge)

                    // Service charge is enabled only if the order type matches one listed in the
                    // setting, ignoring case. A missing setting or an empty list leaves
                    // serviceChargeEnabled as it was.
                    if (serviceChargeVisible) {
                        val orderTypesForServiceCharge = myApp.findSetting("service_charge_order_type")
                        if (orderTypesForServiceCharge != null) {
                            val orderTypes = Links.split_funcation(orderTypesForServiceCharge.value)
                            val listSize = orderTypes.size
                            for (i in 0 until listSize) {
                                if (order!!.order_type.equals(orderTypes[i], ignoreCase = true)) {
                                    serviceChargeEnabled = true
                                    break
                                } else {
                                    serviceChargeEnabled = false
                                }
                            }
                        }
                    }


                    if (!Validators.isNullOrEmpty(order!!.table_id)) {
                        order!!.table_number = appDatabase.tableDao().view(order!!.table_id)!!.number
                    }

                    order!!.order_payments = orderWithItems!!.orderPayments as ArrayList
                    order!!.order_splits = orderWithItems!!.orderSplits as ArrayList

                    if (splitException) {
                        for (split in order!!.order_splits!!) {
                            split.paid_amount = appDatabase.orderPaymentDao().getSplitTotalPaidAmount(_order_id, split._id)
                            appDatabase.orderSplitDao().update(split)
                        }
                    }

                    order!!.order_items = ArrayList()
                    orderItems.clear()


                    val bindedOrderItems = orderWithItems!!.orderItems!!
                    val orderItemsWithSplitId = HashMap<OrderSplit, List<OrderItem>>()


                    for (relation in bindedOrderItems) {

                        val orderItem = relation.orderItem
                        if (relation.orderItemAddons != null && orderItem != null)
                            orderItem.order_item_addons = relation.orderItemAddons as ArrayList

                        if (relation.orderItemIngredients != null && orderItem != null)
                            orderItem.order_item_ingredients = relation.orderItemIngredients as ArrayList

                        if (orderItem != null)
                            order!!.order_items?.add(orderItem)
                        // Items with split id 0 are unsplit. A null orderItem falls through to the
                        // split branch with id 0.
                        if (orderItem != null && orderItem._order_split_id == 0) {
                            orderItems.add(orderItem)
                        } else {
                            // A new key object is built per item. containsKey finds an earlier
                            // entry only if OrderSplit equality compares _id. Items of splits
                            // other than selectedSplit are mapped to an empty list, so their split
                            // row is still listed but without items.
                            val split = OrderSplit()
                            split._id = if (orderItem != null) orderItem._order_split_id else 0
                            val orderItemsPerSplit = ArrayList<OrderItem>()
                            unique_id = toNonNullString(selectedSplit?.unique_id)
                            if (selectedSplit != null && split._id == selectedSplit!!._id) {
                                if (orderItemsWithSplitId.containsKey(split)) {
                                    orderItemsPerSplit.addAll(orderItemsWithSplitId[split]!!)
                                }
                                if (orderItem != null) {
                                    orderItemsPerSplit.add(orderItem)
                                }
                            }


                            orderItemsWithSplitId[split] = orderItemsPerSplit
                        }

                    }

                    // The unsplit items are shown in the reverse of the order the relation
                    // returned them.
                    orderItems.reverse()


                    // Layout is unsplit items first, then each split followed by its items. Splits
                    // come in HashMap iteration order, not item order.
                    if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals("order_item", ignoreCase = true)) {
                        objects.clear()
                        objects.addAll(orderItems)
                        for ((key, orderSplitItems) in orderItemsWithSplitId) {
                            val split = appDatabase.orderSplitDao().view(key._id)

                            // Marks the currently selected split so the list can highlight it.
                            if (selectedSplit != null && split!!._id == selectedSplit!!._id) {
                                split.selected = true
                            }

                            LogUtils.e("ONREFRESH : SPLIT: " + Gson().toJson(split))
                            objects.add(split!!)
                            objects.addAll(orderSplitItems)
                        }
                    } else {
                        objects.clear()
                        objects.addAll(orderItems)
                    }

                    // Looks up the customer by get_customer_id first, then falls back to
                    // customer_id.
                    order!!.customer = myApp.appDatabase.customerDao().view(order!!._customer_id)
                    if (order!!.customer == null) {
                        order!!.customer = appDatabase.customerDao().view(order!!.customer_id)
                    }


                    // A stored non-zero service charge is kept as it is; only zero triggers
                    // recalculation. With auto mode off, cartServiceCharge keeps its previous
                    // value.
                    if (order!!.service_charge == 0f) {
                        Log.e("serviceChargeEnabled", " $serviceChargeEnabled")
                        if (serviceChargeEnabled) {
                            if (serviceChargeAutoMode) {
                                val serviceChargeRate = serviceChargeSetting!!.value!!.toFloat()
                                cartServiceCharge = if (serviceChargeTypeSetting!!.value.equals("flat", ignoreCase = true)) {
                                    serviceChargeRate
                                } else {
                                    if (serviceChargeRate > 0f)
                                        // Uses cartSubTotal as left by the previous fetch, because
                                        // it is refreshed from the order only further down.
                                        // Example: subtotal 50 and rate 10 give 5.
                                        cartSubTotal * serviceChargeRate / 100
                                    else
                                        0f
                                }
                            }
                        } else {
                            cartServiceCharge = 0f
                        }
                    } else {
                        cartServiceCharge = order!!.service_charge
                    }


                    // Item splits never carry a service charge. Discount and gratuity stay
                    // disabled on this activity for later calls as well.
                    if (order!!.split_type != null && order!!.split_type.equals("order_item", ignoreCase = true)) {
                        cartServiceCharge = 0f
                        discountEnabled = false
                        gratuityEnabled = false
                    }

                    order!!.service_charge = cartServiceCharge

                    cartSubTotal = order!!.sub_total
                    cartDiscount = order!!.discount
                    cartGratuity = order!!.gratuity

                    if (discountEnabled) {
                        // Only the first eligible discount is used. Day and order type id are
                        // wrapped in % so they match inside stored lists.
                        val appliedDiscounts = appDatabase.discountDao().eligibleDiscounts("%" + myApp.current_day + "%", "%" + order!!.order_type_id + "%", order!!.sub_total, CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"), CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"))

                        if (appliedDiscounts!!.size > 0) {
                            val appliedDiscount = appliedDiscounts[0]

                            autoDiscountApplied = false

                            if (!Validators.isNullOrEmpty(appliedDiscount.discount_type) && appliedDiscount.discount_type.equals("flat", ignoreCase = true)) {
                                cartDiscount = if (cartSubTotal > 0f) appliedDiscount.discount else 0f
                                autoDiscountApplied = true
                            }

                            if (!Validators.isNullOrEmpty(appliedDiscount.discount_type) && appliedDiscount.discount_type.equals("percentage", ignoreCase = true)) {
                                cartDiscount = if (cartSubTotal > 0f) cartSubTotal * appliedDiscount.discount / 100 else 0f
                                autoDiscountApplied = true
                            }

                        } else if (autoDiscountApplied) {
                            cartDiscount = 0f// Reset discount
                        }
                    }


                    order!!.discount = cartDiscount
                    // Example: subtotal 40 + gratuity 2 + service 4 + delivery 3 - discount 5 =
                    // 44.
                    order!!.total = order!!.sub_total + order!!.gratuity + order!!.service_charge + order!!.delivery_charge - order!!.discount

                    // Statuses "5" ("Order Completed") and "10" are never recalculated, and
                    // updated_at is refreshed only inside this branch.
                    if (order!!.order_status_id != "5" && order!!.order_status_id != "10") {
                        if (order!!.total == 0f) {
                            order!!.order_status_id = "1"
                            order!!.order_status = "Taking Order"
                        } else if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1) {

                            if (orderCompleteAuto) {
                                order!!.order_status_id = "5"
                                order!!.order_status = "Order Completed"
                            } else if (order!!.order_status_id != "6") {
                                order!!.order_status_id = "4"
                                order!!.order_status = "Order Paid"
                            }

                        } else if (order!!.total_paid > 0f) {
                            order!!.order_status_id = "7"
                            order!!.order_status = "Part Payment Received"
                        } else if (Validators.isNullOrEmpty(order!!.order_action_id)) {
                            order!!.order_status_id = "1"
                            order!!.order_status = "Taking Order"
                        } else if (order!!.order_status_id != "3") {
                            order!!.order_status_id = "2"
                            order!!.order_status = "Order Taken"

                        }

                        LogUtils.e("Updating TABLE onrefresh order status " + order!!.order_status)
                        order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)
                    }


                    myApp.appDatabase.orderDao().update(order!!)
                    myApp.orderItems = orderItems
                    addOrDeleteItemReceiver(null)
                    // This callable runs on an io thread, so adapter notifications must be posted
                    // to the UI thread.
                    runOnUiThread {
                        productsAdapter?.notifyDataSetChanged()
                        searchProductsAdapter?.notifyDataSetChanged()
                    }

                    val voucherPaymentMethod = appDatabase.paymentMethodDao().view("5")

                    // Checked only for orders without a split, and only while payment method "5"
                    // exists and is not disabled. It can be offered again only if no payment with
                    // that method is recorded for this order.
                    if (order!!.split_type == null && voucherPaymentMethod != null && !voucherPaymentMethod.disabled) {
                        val voucherPayment = appDatabase.orderPaymentDao().findByMethod(_order_id, "5")
                        voucherPaymentsEnabled = voucherPayment == null
                        voucherPaymentDone = voucherPayment != null

                        if (voucherPayment != null) {
                            voucherPaymentDoneAmount = voucherPayment.amount
                        }


                    } else {
                        voucherPaymentsEnabled = false
                    }


                    // The split screen opens only for item splits that still have items not
                    // assigned to any split.
                    if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals("order_item", ignoreCase = true)) {
                        val nonSplitedItemCount = appDatabase.orderItemDao().listNonSplitItemsCount(_order_id)
                        shouldOpenSplitScreen = nonSplitedItemCount > 0
                    } else {
                        shouldOpenSplitScreen = false
                    }

                    // Person splits are never editable. Otherwise the order stays editable until
                    // it counts as fully paid.
                    canEditOrder = if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals("person", ignoreCase = true))
                        false
                    else
                        (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) != 1)

                }
                catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                return@fromCallable true
            }

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(taskSuccess: Boolean) {
                            try {
                                if (order != null) {
                                    updateEditOrderItems(canEditOrder)
                                }

                                LogUtils.e("ORDER::", "AFTER FETCH ORDER: SBUTOTAL::", "cartSubTotal::$cartSubTotal", "order.sub_total" + order!!.sub_total, "cartGrandTotal::$cartGrandTotal", "cartGrandTotal::" + order!!.total)

                                orderItemsAdapter?.notifyDataSetChanged()

                                if (progressBarDialog != null && progressBarDialog!!.isShowing) {
                                    progressBarDialog!!.dismiss()
                                }

                                updateViews()

                                // The table is locked and the pay bill screen opened only after
                                // views reflect the refreshed order.
                                if (redirect) {
                                    lockTable(order!!, null, true)

                                    if (!Validators.isNullOrEmpty(destination) && destination.equals("pay_bill", ignoreCase = true)) {
                                        openPayBillScreen()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }


                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {

                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
