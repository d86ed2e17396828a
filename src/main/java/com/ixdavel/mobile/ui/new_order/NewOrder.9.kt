package com.ixdavel.mobile.ui.new_order

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.adapter.SplitGroupAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {

    var myApp: MyApp = MyApp.ourInstance
    private var order: Order? = null
    private val orderSplits: ArrayList<OrderSplit> = ArrayList<OrderSplit>()
    private var orderCompleteAuto: Boolean = false
    private var serviceChargeEnabled: Boolean = false
    private var deliveryCharge: Float = 0.0f
    var serviceChargeAutoMode: Boolean = false
    private var serviceChargeSetting: SiteSetting? = null
    private var serviceChargeTypeSetting: SiteSetting? = null
    private var discountEnabled: Boolean = false
    var vacantStatus: TableStatus? = null
    var cartSubTotal: Float = 0.0f
    var cartDiscount: Float = 0.0f
    var cartGratuity: Float = 0.0f
    var cartServiceCharge: Float = 0.0f
    var cartGrandTotal: Float = 0.0f
    var autoDiscountApplied: Boolean = false
    var selectedSplit: OrderSplit? = null
    var splitGroupAdapter: SplitGroupAdapter? = null

    // Frees every table merged into the given one and uploads the change when syncing automatically
    private fun changeMergedTableStatus(tableId: String) {
        Log.e("changeMergedTableStatus", "changeMergedTableStatus $tableId")
        lifecycleScope.launch(Dispatchers.IO) {
            val tables =
                appDatabase.tableDao()
                    .viewByMergedTableId(
                        tableId
                    )
            for (table in tables!!) {
                // vacantStatus must be set before this runs, or the coroutine throws on the first
                // table.
                table!!.status = vacantStatus!!.status
                table.table_status_id = vacantStatus!!.id
                table.locked = false
                table.merge_table_id = ""
                appDatabase.tableDao().insert(table)
            }
            Log.e("changeMergedTableStatus", "changeMergedTableStatusonrequest ${Gson().toJson(tables)}")

            // Upload happens only when some table changed, sync mode is auto and the device is
            // online.
            if (!tables.isEmpty() && "auto".equals(
                    myApp.myPreferences.orderSyncMode,
                    ignoreCase = true
                ) && myApp.isNetworkConnected
            ) {
                val retrofit = RetrofitClientInstance.retrofitInstance
                val apiService = retrofit?.create(InterfaceAPI::class.java)
                val call = apiService?.uploadTablesStatusBulk(tables)
                call?.enqueue(ChangeMergedTableStatusCallback())
            }
        }
    }

    private fun uploadOrderAsyncTaskRxJava(deletingItem: OrderItem) {
        try {
            Observable.fromCallable {
                try {
                    // Only a provisional value, since it is overwritten further down by the
                    // subtotal read back from the database after the delete.
                    cartSubTotal -= deletingItem.total
                   myApp!!.appDatabase.orderItemDao().delete(deletingItem)
                    // When the item belonged to a split, that split's total is recalculated and
                    // its entry in orderSplits is replaced, so the adapter shows the new amount.
                    if (deletingItem._order_split_id > 0) {
                        appDatabase.orderSplitDao().updateTotalAmount(
                            deletingItem._order_id, deletingItem._order_split_id
                        )
                        if (selectedSplit != null) {
                            selectedSplit = appDatabase.orderSplitDao()
                                .view(deletingItem._order_split_id)
                            if (orderSplits.isNotEmpty() && selectedSplit != null) {
                                val len = orderSplits.size
                                for (i in 0 until len) {
                                    if (orderSplits[i]._id == selectedSplit!!._id) {
                                        orderSplits[i] = selectedSplit!!
                                    }
                                }
                            }
                        }
                    }
                    order!!.sub_total = myApp!!.appDatabase.orderDao().getItemSubTotal(order!!._id)
                    LogUtils.e("ORDER::", "Order Sub Total::" + order!!.sub_total)
                    cartSubTotal = order!!.sub_total
                    LogUtils.e("ORDER::", "Cart Sub Total::$cartSubTotal")
                    if (serviceChargeEnabled && serviceChargeAutoMode) {
                        // A flat charge is used as is, otherwise it is a percentage of the
                        // subtotal. For example, 12.5 on 40 gives 5.
                        val value = serviceChargeSetting!!.value!!.toFloat()
                        cartServiceCharge =
                            if (serviceChargeTypeSetting!!.value.equals(
                                    "flat",
                                    ignoreCase = true
                                )
                            ) value else if (value > 0.0f) (cartSubTotal * value) / 100 else 0.0f
                    }
                    if (discountEnabled) {
                        val eligibleDiscounts =
                            appDatabase.discountDao().eligibleDiscounts(
                                "%" + myApp!!.current_day + "%", "%" + order!!.order_type_id + "%",
                                order!!.sub_total,
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"),
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd")
                            )
                        if (!eligibleDiscounts!!.isEmpty()) {
                            // Only the first eligible discount is used. For example, a percentage
                            // discount of 10 on a subtotal of 40 gives 4.
                            val discount = eligibleDiscounts[0]
                            autoDiscountApplied = false
                            if (!Validators.isNullOrEmpty(discount!!.discount_type)
                                && discount.discount_type.equals("flat", ignoreCase = true)
                            ) {
                                cartDiscount =
                                    if (cartSubTotal > 0.0f) discount.discount else 0.0f
                                autoDiscountApplied = true
                            }
                            if (!Validators.isNullOrEmpty(discount.discount_type)
                                && discount.discount_type.equals("percentage", ignoreCase = true)
                            ) {
                                cartDiscount = if (cartSubTotal > 0.0f) (cartSubTotal * discount.discount) / 100 else 0.0f
                                autoDiscountApplied = true
                            }
                        } else if (autoDiscountApplied) {
                            cartDiscount = 0.0f
                        }
                    }
                    order!!.delivery_charge = deliveryCharge
                    order!!.gratuity = cartGratuity
                    order!!.discount = cartDiscount
                    order!!.service_charge = cartServiceCharge
                    // For example, 40 + 0 gratuity + 5 service + 2 delivery - 4 discount = 43.
                    cartGrandTotal =
                        cartSubTotal + cartGratuity + cartServiceCharge + order!!.delivery_charge - cartDiscount
                    order!!.total = cartGrandTotal
                    // Orders already in status 5 or 10 keep their updated_at.
                    if(!order!!.order_status_id.equals("5")
                        && !order!!.order_status_id.equals("10")){
                        order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                            System.currentTimeMillis(),
                            PHP_DATE_TIME_FORMAT_ZULU
                        )
                    }
                    // This runs after the updated_at check, so an order completed here still gets
                    // a fresh updated_at on this save.
                    if (orderCompleteAuto) {
                        val amountPaid =
                            CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid)
                        // A status of 1 from orderPaymentStatus marks the order completed as
                        // status 5, which then frees the table below.
                        if (amountPaid == 1) {
                            order!!.order_status_id = "5"
                            order!!.order_status = "Order Completed"
                        }
                    }
                    // The order is saved before its table is freed.
                    appDatabase.orderDao().update(order)
                    // A paid or voided dine-in order frees its table
                    if (order!!.order_type_id.equals("1")
                        && !Validators.isNullOrEmpty(order!!.table_id)
                        && (order!!.order_status_id.equals("5")
                                || order!!.order_status_id.equals("10"))
                    ) {
                        val table = appDatabase.tableDao().view(order!!.table_id)
                        table!!.status = vacantStatus!!.status
                        table.locked = false
                        table.last_order_total = 0f
                        table.last_order_id = null
                        table._last_order_id = 0
                        table.last_order_created_at = null
                        table.table_status_id = vacantStatus!!.id
                        appDatabase.tableDao().insert(table)
                        // This launches its own coroutine, so merged tables are freed after this
                        // callable has returned.
                        changeMergedTableStatus(table.id)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Errors above are caught and printed, so this always emits true and onNext always
                // refreshes the screen, even after a failed delete.
                true
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(aBoolean: Boolean) {
                        if (splitGroupAdapter != null) {
                            splitGroupAdapter!!.notifyDataSetChanged()
                        }
                        // This runs on the main thread after the database work, so the reload sees
                        // the deleted item and updated totals.
                        fetchOffline(false)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The item is inserted before nextMethod runs, and nextMethod runs on the main thread even
     * when no item is given.
     */
    private fun addOrUpdateOrderItemAsyncTask(orderItem1: OrderItem? = null, nextMethod: () -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (orderItem1 != null) {
                appDatabase.orderItemDao().insert(orderItem1)
            }
            withContext(Dispatchers.Main) {
                nextMethod()
            }
        }
    }

    /**
     * An order split by person or already in status 5 cannot be placed. An empty or null
     * split_type counts as valid.
     */
    private fun isValidToPlaceOrder(): Boolean {
        return (Validators.isNullOrEmpty(order!!.split_type) || !order!!.split_type.equals(
            "person",
            ignoreCase = true
        )) && !order!!.order_status_id.equals("5")
    }

}
