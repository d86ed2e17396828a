package com.ixdavel.mobile.ui.new_order

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.DELETE_ORDER_SUCCESS
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {
    var order: Order? = null
    internal var cartSubTotal = 0.0f
    internal var cartDiscount = 0.0f
    internal var cartServiceCharge = 0.0f
    internal var cartGratuity = 0.0f
    private var serviceChargeEnabled = false
    internal var serviceChargeAutoMode = false
    private var serviceChargeSetting: SiteSetting? = null
    private var serviceChargeTypeSetting: SiteSetting? = null
    internal var autoDiscountApplied = false
    private var discountEnabled = false
    internal var cartGrandTotal = 0.0f

    var vacantStatus: TableStatus? = null
    /**
     * Recomputes the order totals off the main thread, saves the order, frees its table and
     * removes it if it is marked deleted. A NumberFormatException stops the whole update, so
     * nextMethod is not run.
     */
    fun updateOrderAsyncTask(nextMethod: () -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                order!!.sub_total = myApp.appDatabase.orderDao().getItemSubTotal(order!!._id)
                LogUtils.e("ORDER::", "Order Sub Total::${order!!.sub_total}")

                cartSubTotal = order!!.sub_total

                LogUtils.e("ORDER::", "Cart Sub Total::${cartSubTotal}")
                if (serviceChargeEnabled) {
                    if (serviceChargeAutoMode) {
                        // A service charge setting that is not a number throws
                        // NumberFormatException here.
                        var tempServiceCharge = serviceChargeSetting!!.value!!.toFloat()
                        // Any type other than "flat" is a percentage. For example, a setting of 10
                        // on a subtotal of 50 gives 5.0. A percentage of zero or less gives no
                        // charge, while a flat value is used as it is.
                        if (!serviceChargeTypeSetting!!.value.equals("flat", true)) {
                            if (tempServiceCharge > 0) {

                                tempServiceCharge = cartSubTotal * tempServiceCharge / 100
                            } else {
                                tempServiceCharge = 0F
                            }
                        }
                        cartServiceCharge = tempServiceCharge
                    }
                }

                if (discountEnabled) {
                    var discountData = appDatabase.discountDao().eligibleDiscounts(
                        "%${myApp.current_day}%",
                        "%${order!!.order_type_id}%",
                        order!!.sub_total,
                        CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"),
                        CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd")
                    )

                    // Only the first eligible discount is applied.
                    if (discountData.size > 0) {
                        val discountData = discountData[0]
                        // Cleared first so the flag stays false when the discount type is neither
                        // flat nor percentage.
                        autoDiscountApplied = false
                        if (!Validators.isNullOrEmpty(discountData?.discount_type) && discountData?.discount_type.equals(
                                "flat",
                                true
                            )
                        ) {
                            cartDiscount =
                                if (cartSubTotal > 0) discountData!!.discount else 0f
                            autoDiscountApplied = true
                        }
                        if (!Validators.isNullOrEmpty(discountData?.discount_type) && discountData?.discount_type.equals(
                                "percentage",
                                true
                            )
                        ) {
                            // For example, a subtotal of 40 with a discount of 15 gives 6.0.
                            cartDiscount =
                                if (cartSubTotal > 0) cartSubTotal * discountData!!.discount / 100f else 0F
                            autoDiscountApplied = true
                        }
                    } else {
                        // Only an automatic discount is removed when none is eligible. Any other
                        // discount already on the cart is kept.
                        if (autoDiscountApplied) {
                            cartDiscount = 0f
                        }
                    }
                }

                //delivery charge
                order!!.delivery_charge = deliveryCharge

                //gratuity
                order!!.gratuity = cartGratuity

                //discount
                order!!.discount = cartDiscount

                //service charge
                order!!.service_charge = cartServiceCharge

                // For example, 50 subtotal + 0 gratuity + 5 service charge + 2 delivery − 6
                // discount = 51.
                cartGrandTotal =
                    (cartSubTotal + cartGratuity + cartServiceCharge) + order!!.delivery_charge - cartDiscount
                order!!.total = cartGrandTotal

                // Orders with status 5 or 10 keep their existing updated_at.
                if (order!!.order_status_id != "5" && order!!.order_status_id != "10") {
                    order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                        System.currentTimeMillis(),
                        PHP_DATE_TIME_FORMAT_ZULU
                    )
                }

                // This must run before the save and the table check, so that a fully paid order is
                // stored as status 5 and its table is freed in this same pass.
                if (orderCompleteAuto) {
                    if (CommonFunctions.orderPaymentStatus(
                            order!!.total,
                            order!!.total_paid
                        ) == 1
                    ) {
                        //mark order as completed
                        order!!.order_status_id = "5"
                        order!!.order_status = "Order Completed"

                    }
                }

                val orderData = order
                appDatabase.orderDao()
                    .update(orderData)

                //change status of table
                if (order!!.order_type_id == "1" && !Validators.isNullOrEmpty(order!!.table_id)) {
                    // The table and any tables merged with it go back to the vacant status and
                    // lose their last-order details.
                    if (order!!.order_status_id == "5" || order!!.order_status_id == "10") {
                        var tableViewModel = appDatabase.tableDao()

                        var oldTable =
                            tableViewModel.view(order!!.table_id)
                        oldTable?.status = vacantStatus?.status
                        oldTable?.locked = false
                        oldTable?.last_order_total = 0f
                        oldTable?.last_order_id = null
                        oldTable?._last_order_id = 0
                        oldTable?.last_order_created_at = null
                        oldTable?.table_status_id = vacantStatus?.id
                        appDatabase.tableDao().insert(oldTable)
                        changeMergedTableStatus(oldTable?.id.toNonNullString())
                    }
                }

                //if we change status as deleted simply delete order
                if (order!!.order_status.equals("Order Deleted", true)) {
                    Log.e("Order deleted", "Order deleted ${order!!._id}")
                    appDatabase.orderDao().delete(order)
                    myApp.fromDeleteOrder = true
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcast(Intent(DELETE_ORDER_SUCCESS))
                }

                // The callback runs on the main thread because it may touch the UI.
                withContext(Dispatchers.Main) {
                    nextMethod()
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Any exception from the fetch is only printed and is not passed on to the caller.
     */
    fun fetchOffline(redirect: Boolean) {
        try {
            fetchOrderOfflineRxJavaRedirect(redirect)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
