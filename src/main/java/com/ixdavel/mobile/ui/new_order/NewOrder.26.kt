package com.ixdavel.mobile.ui.new_order

import android.util.Log
import android.util.Pair
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.isNetworkConnected
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("PrivatePropertyName", "DEPRECATION", "SameParameterValue", "ReplaceCallWithBinaryOperator", "unused")
class NewOrder : AppCompatActivity() {

    private var myApp: MyApp = MyApp.ourInstance

    var order: Order? = null

    private var orderPaymentManage: OrderPaymentManage? = null
    lateinit var postcodeDopViewModal: PostcodeDopViewModal
    private var sendOrderMainSetting: SiteSetting? = null
    private var sendOrderUpdateMainSetting: SiteSetting? = null
    private var sendDupOrderMainSetting: SiteSetting? = null
    private var sendDupOrderUpdateMainSetting: SiteSetting? = null
    var progressBarDialog: AlertDialog? = null

    fun fetchDeliveryCharge(nextThing: Callable<Void>?) {
        try {
            when (isNetworkConnected(myApp)) {
                // Offline, the next step runs at once without a delivery charge, and its errors
                // are only logged.
                false -> {
                    try {
                        nextThing?.call()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }

                else -> {
                    runOnUiThread {
                        // progressBarDialog must be created before this call.
                        progressBarDialog!!.show()
                    }
                    // Online, nextThing is not called here; DeliveryChargeCallBack runs it once
                    // the request answers.
                    lifecycleScope.launch(Dispatchers.IO) {
                        RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)
                            ?.fetchDeliveryCharge(
                                this@NewOrder.order?.customer?.distance
                            )?.enqueue(
                                DeliveryChargeCallBack(
                                    this@NewOrder,
                                    nextThingToDo = { nextThing?.call() }
                                )

                            )
                    }
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun searchPostcode(enterPostcode: String, nextThingToDo: (Postcode?) -> Unit) {
        try {
            when (isNetworkConnected(myApp)) {
                false -> {
                    try {
                        // Offline, the caller gets null instead of a postcode.
                        nextThingToDo(null)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                true -> lifecycleScope.launch(Dispatchers.IO) {
                    searchPostcodeTask(enterPostcode, this@NewOrder, postcodeDopViewModal, nextThingToDo)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateCustomerAsynTask(customer: Customer, noOfGuest: Int, nextMethod: () -> Unit) {

        // order must be set before calling; it is dereferenced with !! throughout.
        lifecycleScope.launch(Dispatchers.IO) {

            // Guest count is recorded only for order type "1".
            if (order!!.order_type_id == "1") {
                order!!.no_guest = "$noOfGuest"
                customer.no_guest = noOfGuest
            }

            // An _id of 0 marks a customer not yet stored; the insert's row id is kept so the
            // order below links to the stored row.
            if (customer._id == 0)
                customer._id = appDatabase.customerDao().insert(customer).toInt()
            else
                appDatabase.customerDao().update(customer)

            Log.e("Distance", " " + customer.distance)
            // Runs after the insert so the order gets the new local id, not 0.
            order!!._customer_id = customer._id
            order!!.customer_id = customer.id
            order!!.customer_name = customer.name
            order!!.customer!!.distance = customer.distance

            order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)

            appDatabase.orderDao().update(order)


            Log.e("Distance", " " + order!!.customer!!.distance)

            // Only order type "3" needs a delivery charge fetched afterwards.
            shouldFetchDeliveryCharge = (order!!.order_type_id == "3")

            // nextMethod runs on the main thread, only after both database writes finish.
            withContext(Dispatchers.Main) {
                nextMethod()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded after super so the payment flow sees the permission results.
        orderPaymentManage?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    // Counts the enabled send-order settings and returns the action id of the last enabled one.
    private fun isOnlyOneItemInSendOrder(): Pair<Int, String> {
        // Later checks overwrite tempId, so with several enabled the id comes from the last in the
        // order 1, 3, 2, 4; with none enabled it is (0, "").
        var count = 0
        var tempId = ""
        if (sendOrderMainSetting != null) {

            // A setting counts as enabled when its value is "true" in any case or exactly "1"; a
            // null value matches neither and is skipped.
            if (!sendOrderMainSetting?.value.equals("true", true)) {
                if (sendOrderMainSetting?.value == "1") {
                    tempId = "1"
                    count++
                }
            } else {
                tempId = "1"
                count++
            }

        }
        if (sendOrderUpdateMainSetting != null) {
            if (!sendOrderUpdateMainSetting?.value.equals("true", true)) {
                if (sendOrderUpdateMainSetting?.value == "1") {
                    tempId = "3"
                    count++
                }
            } else {
                tempId = "3"
                count++
            }

        }
        if (sendDupOrderMainSetting != null) {
            if (!sendDupOrderMainSetting?.value.equals("true", true)) {
                if (sendDupOrderMainSetting?.value == "1") {
                    tempId = "2"
                    count++
                }
            } else {
                tempId = "2"
                count++
            }

        }
        if (sendDupOrderUpdateMainSetting != null) {
            if (!sendDupOrderUpdateMainSetting?.value.equals("true", true)) {
                if (sendDupOrderUpdateMainSetting?.value == "1") {
                    tempId = "4"
                    count++
                }
            } else {
                tempId = "4"
                count++
            }

        }

        return Pair(count, tempId)
    }
}
