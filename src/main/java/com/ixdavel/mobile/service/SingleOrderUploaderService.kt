/*
 * Recomputes a locally stored order's status and its dine-in table's status from the payments
 * saved on the device, then uploads the order and table to the server. onHandleIntent reads the
 * request's extras and the completion setting, then starts fetchOrderOfflineAsyncTask on an IO
 * coroutine. That method updates the Room rows and picks one of three paths: a full upload through
 * createUpdateOrderOnline, a table-status-only upload, or only the offline broadcast. After a full
 * upload, DeleteOldAndSaveNewAsync replaces the local order tree with the server's copy and then
 * uploads the table status. Results reach the UI as EPOS_ORDER_UPDATE intents through notifyCart,
 * and as BOOK_TABLE_SUCCESS local broadcasts.
 */
package com.ixdavel.mobile.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.data.model.Voucher
import com.ixdavel.mobile.data.relations.OrderWithItems
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.BOOK_TABLE_SUCCESS
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.EPOS_ORDER_UPDATE
import com.ixdavel.mobile.utils.IS_FROM_ERROR
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.OnCreateOrderSuccessListeners
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.SUCCESS_MESSAGE
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.toNonNullString
import java.util.Locale
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingleOrderUploaderService : IntentService("Upload Service") {
    var TAG = "::SERVICE::"
    lateinit var myApp: MyApp
    /**
     * Starts false and is only ever set to true, in onHandleIntent; it decides whether a fully
     * paid order jumps straight to status "5".
     */
    var orderCompleteAuto = false
    lateinit var appDatabase: AppDatabase

    var voucher: Voucher? = null

    private var isFromError = false
    /**
     * Row position from the caller's intent, echoed back in every publishResult intent so the
     * receiver can match the result to its row; -1 when not supplied.
     */
    private var position = -1
    /**
     * When true, the order is uploaded even if the sync mode preference is not "auto", and offline
     * failures are broadcast.
     */
    var forceFully = false
    /**
     * Table status captured before this pass changes it; it is only read when the table status is
     * sent, to log the old and new values.
     */
    var oldStatus: String? = null
    /**
     * Runs on the IntentService worker thread but only prepares state; the real work runs on a
     * separate IO coroutine, so this method returns before the upload finishes.
     */
    override fun onHandleIntent(intent: Intent?) {
        try {
            myApp = MyApp.ourInstance
            appDatabase = myApp.appDatabase
            // Cleared here and set back to true by either publishResult, so the order list knows a
            // fresh upload result exists.
            myApp.shallWeRefreshOrders = false
            if (intent != null) {
                position = intent.getIntExtra("position", -1)
                forceFully = intent.getBooleanExtra("forcefully", false)
                isFromError = intent.getBooleanExtra(IS_FROM_ERROR, false)
            }
            val orderCompleteMode =
                myApp.findSetting("order_complete_mode")
            // Any casing of "auto", "1" or "yes" enables auto completion; for example "YES"
            // lowercases to "yes" and matches, while "0" or an empty value leaves it false.
            if (orderCompleteMode != null && !Validators.isNullOrEmpty(orderCompleteMode.value)) {
                if (toNonNullString(orderCompleteMode.value).lowercase(
                        Locale.ROOT
                    ).equals("auto", ignoreCase = true) ||
                    toNonNullString(orderCompleteMode.value).lowercase(
                        Locale.ROOT
                    ).equals("1", ignoreCase = true) ||
                    toNonNullString(orderCompleteMode.value).lowercase(
                        Locale.ROOT
                    ).equals("yes", ignoreCase = true)
                ) {
                    orderCompleteAuto = true
                }
            }
            // The empty lambda means nothing runs after the work; any exception while reading the
            // intent or settings is printed and the request is dropped.
            fetchOrderOfflineAsyncTask(intent!!) { }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // update order status offline
    fun fetchOrderOfflineAsyncTask(intent: Intent, nextMethod: () -> Unit) {
        // Everything below runs off the main thread; reaching the main thread is done explicitly
        // with withContext before the continuation runs.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The local Room key of the order, defaulting to 0 when the extra is absent; if no
                // row comes back, only the continuation at the end runs.
                val _order_id = intent.getIntExtra("_order_id", 0)
                var ordering: OrderWithItems?
                ordering = myApp.appDatabase.orderDao().orderWithItems(_order_id)
                if (ordering != null) {
                    val order = ordering.order!!
                    // The stored paid amount is replaced by the sum of the order's payment rows,
                    // so every status decision below uses payments actually recorded on the
                    // device.
                    order.total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(_order_id)

                    // The timestamp is refreshed only while the order is not settled, meaning paid
                    // total differs from total; a settled order keeps its time unless its status
                    // changes below.
                    if (order.total_paid != order.total) {
                        order.updated_at = CommonFunctions.convertMsToDesiredFormat(
                            System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU
                        )
                    } else {
                        LogUtils.e(TAG, "Order will not updated at")
                    }

                    order.order_payments =
                        ordering.orderPayments as java.util.ArrayList<OrderPayment>?
                    order.order_splits =
                        ordering.orderSplits as ArrayList<com.ixdavel.mobile.data.model.OrderSplit>?
                    // Query and attach order items with add-ons and ingredients
                    order.order_items = ArrayList<OrderItem>()
                    // Each item gets its add-ons and ingredients attached, so the Order object
                    // sent to the server carries the whole nested tree rather than just item rows.
                    for (itemWithAddonsIngredients in ordering.orderItems!!) {
                        val orderItem = itemWithAddonsIngredients.orderItem
                        val orderItemAddons =
                            itemWithAddonsIngredients.orderItemAddons as ArrayList<OrderItemAddon>
                        orderItem!!.order_item_addons = orderItemAddons
                        val orderItemIngredients =
                            itemWithAddonsIngredients.orderItemIngredients as ArrayList<OrderItemIngredient>
                        orderItem.order_item_ingredients = orderItemIngredients
                        order.order_items!!.add(orderItem)
                    }
                    // The customer is first looked up by the local _customer_id; if that finds one
                    // and the server customer_id is empty, it is copied over; if none is found, a
                    // second lookup by customer_id is tried.
                    order.customer = myApp.appDatabase.customerDao()
                        .view(order._customer_id)
                    if (Validators.isNullOrEmpty(order.customer_id) && order.customer != null) {
                        order.customer_id = order.customer!!.id
                    }
                    if (order.customer == null) {
                        order.customer = (appDatabase!!.customerDao()
                            .view(
                                order.customer_id
                            ))
                    }
                    val currentStatusId = order.order_status_id.toNonNullString()
                    var table: Table? = null
                    // Only dine-in orders have a table; its current status is saved to oldStatus
                    // before any change. A dine-in order whose table row is missing throws here
                    // and the outer catch ends the whole pass.
                    if (order.order_type_id.equals(DINE_IN, true)) {
                        table = (appDatabase!!.tableDao().view(order.table_id))
                        oldStatus = table!!.status
                    }
                    // table statuses
                    val vacant = myApp.findStatus("Vacant")!!
                    val ordertaken = myApp.findStatus("Order Taken")!!
                    val served = myApp.findStatus("Served")!!
                    val takingOrder = myApp.findStatus("Taking Order")!!
                    val servedAndPaid = myApp.findStatus("Served and paid")!!
                    val doNotChange = !order.order_status_id.equals(
                        "5", true
                    ) && !order.order_status_id.equals(
                        "10", true
                    )  // order status is neither 5 (completed) nor 10
                    // When the order is already "5" or "10", neither the order row nor the table
                    // row is rewritten, but the upload steps below still run.
                    if (doNotChange) {
                        if (order.total > 0f) {
                            val orderCompleteAuto = orderCompleteAuto
                            LogUtils.e(
                                TAG,
                                "SERVICE_TABLE AUto Complete? $orderCompleteAuto"
                            )
                            // The branches treat result 1 as fully paid, 0 as part paid and -1 as
                            // nothing paid, judging by the statuses they set.
                            if (CommonFunctions.orderPaymentStatus(
                                    order.total, order.total_paid
                                ) == 1
                            ) {
                                if (orderCompleteAuto) {
                                    order.order_status_id = "5"
                                    order.order_status = "Order Completed"
                                    LogUtils.e(
                                        TAG,
                                        "SERVICE_TABLE Order status " + order.order_status
                                    )
                                } else {
                                    // Without auto completion a fully paid order becomes "4",
                                    // except that status "6" is kept as it is.
                                    if (!order.order_status_id.equals("6", true)) {
                                        order.order_status_id = "4"
                                        order.order_status = "Order Paid"
                                    }
                                }
                            } else if (CommonFunctions.orderPaymentStatus(
                                    order.total, order.total_paid
                                ) == 0
                            ) {
                                // Example: total 50 with 20 paid, if orderPaymentStatus returns 0,
                                // any previous status such as "2" becomes "7".
                                order.order_status_id =
                                    "7" // part payment received status id is 7
                                order.order_status = "Part Payment Received"
                            } else if (CommonFunctions.orderPaymentStatus(
                                    order.total, order.total_paid
                                ) == -1
                            ) {
                                // An empty order_action_id marks an order whose items have not yet
                                // been sent, so it goes back to "1"; otherwise it becomes "2",
                                // except that "3" is kept.
                                if (Validators.isNullOrEmpty(order.order_action_id)) {
                                    order.order_status_id = "1"
                                    order.order_status = "Taking Order"

                                } else {
                                    if (!order.order_status_id.equals("3", true)) {
                                        order.order_status_id = "2"
                                        order.order_status = "Order Taken"
                                    }
                                }
                            }
                        } else {
                            // ordered without payment
                            order.order_status_id = "2"
                            order.order_status = "Order Taken"
                        }
                        // The timestamp is bumped only when the status actually changed in this
                        // pass, compared against the value captured before any change.
                        if (!currentStatusId.equals(order.order_status_id, true)) {
                            order.updated_at = CommonFunctions.convertMsToDesiredFormat(
                                System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU
                            )
                        }
                        LogUtils.e(
                            TAG,
                            "Updating SERVICE_TABLE order status " + order.order_status
                        )
                        // The order row is written before the table logic, so the table decisions
                        // below read the status just computed.
                        appDatabase.orderDao().update(order)

                        LogUtils.e(
                            TAG,
                            "Updating after update : SERVICE_TABLE order status " + order.order_status
                        )

                        // update table status
                        if (table != null) {
                            // Three cases follow: some payment on a priced order, no payment on a
                            // priced order, and a zero total.
                            if (order.total > 0f) {
                                if (order.total_paid > 0f) {
                                    if (order.order_status_id.equals(
                                            "5"
                                        ) || order.order_status_id.equals("10")
                                    ) {  // order completed
                                        table.status = vacant.status
                                        table.table_status_id = vacant.id
                                    } else {
                                        // A completed order frees the table; otherwise full
                                        // payment shows the table as served and paid and part
                                        // payment as order taken.
                                        if (CommonFunctions.orderPaymentStatus(
                                                order.total, order.total_paid
                                            ) == 1
                                        ) {
                                            table.status = servedAndPaid.status
                                            table.table_status_id = servedAndPaid.id
                                        } else if (CommonFunctions.orderPaymentStatus(
                                                order.total, order.total_paid
                                            ) == 0
                                        ) {
                                            table.table_status_id = ordertaken.id
                                            table.status = ordertaken.status
                                        }
                                    }
                                } else {
                                    if (order.order_status_id.equals(
                                            "5"
                                        ) || order.order_status_id.equals("10")
                                    ) {  // order completed
                                        table.status = vacant.status
                                        table.table_status_id = vacant.id
                                    } else {
                                        // With nothing paid, "3" maps to served, an empty
                                        // order_action_id to taking order, and anything else to
                                        // order taken.
                                        if (order.order_status_id.equals("3")) { // served
                                            table.status = served.status
                                            table.table_status_id = served.id
                                        } else if (Validators.isNullOrEmpty(order.order_action_id)) { // not ordered yet
                                            table.table_status_id = takingOrder.id
                                            table.status = takingOrder.status
                                        } else {  // already ordered
                                            table.table_status_id = ordertaken.id
                                            table.status = ordertaken.status
                                        }
                                    }
                                    // A sent payment link overrides every status chosen above,
                                    // even vacant, with order taken.
                                    if (myApp.isPaymentLinkSent) {
                                        table.table_status_id = ordertaken.id
                                        table.status = ordertaken.status
                                    }
                                }
                            } else {
                                if (order.order_status_id.equals(
                                        "5"
                                    ) || order.order_status_id.equals("10")
                                ) {
                                    table.status = vacant.status
                                    table.table_status_id = vacant.id
                                    table.locked = false
                                } else {
                                    // Example: total 0 and status "3" still lands here, so the
                                    // table shows taking order rather than served.
                                    table.status = takingOrder.status
                                    table.table_status_id = takingOrder.id
                                }
                                if (myApp.isPaymentLinkSent) {
                                    table.table_status_id = ordertaken.id
                                    table.status = ordertaken.status
                                }
                            }

                            LogUtils.e(TAG, "Updating SERVICE_TABLE status:::" + table.status)
                            // The lock is cleared on every path, including the one that already
                            // cleared it, before the row is written.
                            table.locked = false
                            appDatabase.tableDao().insert(table)
                            LogUtils.e(
                                TAG, "Updating after update ::: SERVICE_TABLE status:::"
                                        + table.status
                            )

                            appDatabase.orderPaymentDao().findByMethod(_order_id, "5")
                        }
                    }
                    // A sent link counts for this order's table only.
                    myApp.isPaymentLinkSent = false

                    // Connectivity decides the route: when connected, the sync mode or the
                    // forcefully flag chooses between a full upload and the table status only.
                    if (isNetworkConnected(
                            myApp
                        )
                    ) {  // Online mode
                        if (forceFully || "auto".equals(
                                myApp.myPreferences.orderSyncMode, true
                            )
                        ) {
                            val onlineOrderObject: Order
                            if (order.order_items != null && order.order_items!!.isNotEmpty() && order.order_splits != null && order.order_splits!!.isEmpty() && order.order_payments != null && order.order_payments!!.size == 0
                                || order.order_items != null && order.order_items!!.size > 0 && (order.order_splits!!.size >= 0 || order.order_payments!!.size >= 0)
                                || (order.order_items != null && order.order_items!!.size == 0)
                            ) {
                                onlineOrderObject = order

                            } else {
                                onlineOrderObject = order
                            }

                            // Final copies captured by the callback below, so the success path
                            // works on the same order, local id and table as this pass.
                            val final_order_id = _order_id
                            val finalOrderObj = onlineOrderObject
                            val finalTable = table
                            Log.e(
                                "order_status_id",
                                "order_status_id " + onlineOrderObject.order_status_id + " order " + onlineOrderObject.i_table_swap
                            )
                            // an already uploaded order without items only needs its table status uploaded
                            val onlyTableStatus = !Validators.isNullOrEmpty(
                                onlineOrderObject.id
                            ) && onlineOrderObject.order_items != null && onlineOrderObject.order_items!!
                                .isEmpty() && !Validators.isNullOrEmpty(
                                onlineOrderObject.order_status_id
                            ) && Integer.parseInt(
                                onlineOrderObject.order_status_id.toNonNullString()
                            ) != 10 && !onlineOrderObject.i_table_swap
                            Log.e("isNullOrEmptyis", "isNullOrEmpty $onlyTableStatus")
                            // Example: an order with server id "123", no items, status "2" and
                            // i_table_swap false only has its table status sent; status "10" or
                            // any item forces the full upload. A non-numeric status makes parseInt
                            // throw and the pass ends in the catch.
                            if (onlyTableStatus) {
                                // Marked as uploaded and saved locally before the table status
                                // request is even made.
                                onlineOrderObject.i_uploaded_on_server = true
                                appDatabase.orderDao().update(onlineOrderObject)
                                if (!isNetworkConnected(
                                        myApp
                                    )
                                ) {  // Offline mode
                                    if (forceFully || "auto".equals(
                                            myApp.myPreferences.orderSyncMode, true
                                        )
                                    ) {
                                        sendBrodCast(
                                            "Internet Connection not available", true
                                        )
                                    }
                                }
                                uploadTableStatusOnline(
                                    finalTable, onlineOrderObject
                                )
                                withContext(Dispatchers.Main) {
                                    fetchOrderOfflineMainPart(nextMethod)
                                }
                                // Returns early so the continuation is not run a second time by
                                // the withContext at the end.
                                return@launch
                            }
                            // Full upload: the lambda given as the listener receives an Order,
                            // which is passed as the server copy into DeleteOldAndSaveNewAsync
                            // along with the local order; the table status is sent only after that
                            // save finishes.
                            createUpdateOrderOnline(
                                _order_id,
                                finalOrderObj,
                                { onlineOrderObject ->
                                    DeleteOldAndSaveNewAsync(
                                        final_order_id,
                                        onlineOrderObject,
                                        order,
                                        Callable {
                                            uploadTableStatusOnline(
                                                finalTable,
                                                order
                                            )
                                            null
                                        }
                                    ).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
                                },
                                true
                            )
                        } else {
                            if (!isNetworkConnected(
                                    myApp
                                )
                            ) {  // Offline mode
                                if (forceFully || "auto".equals(
                                        myApp.myPreferences.orderSyncMode, true
                                    )
                                ) {
                                    sendBrodCast(
                                        "Internet Connection not available", true
                                    )
                                }
                            }
                            // Without auto sync or the forcefully flag only the table path runs;
                            // for a non-dine-in order that just publishes success.
                            uploadTableStatusOnline(
                                table, order
                            )
                        }
                    } else {
                        // With no connection the failure is broadcast only when the upload was
                        // requested forcefully or sync is automatic; the table-status path is
                        // still called afterwards.
                        if (!isNetworkConnected(
                                myApp
                            )
                        ) {  // Offline mode
                            if (forceFully || "auto".equals(
                                    myApp.myPreferences.orderSyncMode, true
                                )
                            ) {
                                sendBrodCast(
                                    "Internet Connection not available", true
                                )
                            }
                        }
                        uploadTableStatusOnline(
                            table, order
                        )
                    }
                    // END CHECK NET CONNECTION
                }

                // The continuation runs on the main thread once the branch finishes; with a full
                // upload the network call and local save may still be running at this point.
                withContext(Dispatchers.Main) {
                    fetchOrderOfflineMainPart(nextMethod)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only a dine-in order with a table row and a table_id sends a table status; any other order
     * reports success at once with its server id.
     */
    internal fun uploadTableStatusOnline(table: Table?, order: Order) {
        if (table != null && order.table_id != null && order.order_type_id.equals(DINE_IN)) {
            // A new IO coroutine is launched, so this method returns before the table status
            // request starts.
            CoroutineScope(Dispatchers.IO).launch {
                uploadTableStatusOnlineJob(table, order)
            }
        } else {
            LogUtils.e(TAG, "SERVICE_TABLE not dinein order")
            publishResult(true, toNonNullString(order.id))
        }
    }

    // sends the table to the server and publishes the result
    private fun uploadTableStatusOnline(table: Table?, oldStatus: String?, orderId: String?) {
        LogUtils.e(TAG, "SERVICE_TABLE $oldStatus -> ${table?.status} order $orderId")
        try {
            // The request runs synchronously on the calling IO thread; success is published only
            // for a 2xx response, and a missing Retrofit instance yields false.
            val response = RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)
                ?.updateTableStatus(table!!.id, table)?.execute()
            publishResult(response?.isSuccessful == true, orderId)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including a network error, is reported to the UI as an unsuccessful
            // result for this order id.
            publishResult(false, orderId)
        }
    }

    fun uploadTableStatusOnlineJob(finalTable: Table?, order: Order) {
        // Only in "auto" sync mode is the table sent and a result published; any other mode goes
        // to uploadTableStatus instead.
        if ("auto".equals(myApp.myPreferences.orderSyncMode, true)) {
            uploadTableStatusOnline(finalTable, oldStatus, order.id)
        } else {
            uploadTableStatus()
        }
    }

    // continues with nextMethod (no caller asks this service to print)
    fun fetchOrderOfflineMainPart(nextMethod: () -> Unit) {
        nextMethod()
    }

    fun uploadTableStatus() {}
    fun uploadTableStatusCache() {}


    internal fun createUpdateOrderOnline(
        _order_id: Int,
        order: Order,
        onCreateOrderSuccessListeners: OnCreateOrderSuccessListeners,
        shouldSendPush: Boolean
    ) {
        // The request is built on an IO coroutine; the network response arrives later through
        // OrderUpdateCallback.
        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.e(TAG, "shouldSendPush?$shouldSendPush")

            //This check is for "Remotely Take Order" Device
            val shouldSendPrintData =
                if (myApp.myPreferences.getRemoteDeviceEnableStatus() && myApp.myPreferences.isPrintBill()) "1" else ""

            //Reset Global Value to false
            myApp.myPreferences.saveIsPrintBill(false)
            order.socket_type = "order"
            // Records the logged-in user as the updater; a null user leaves updater_id null.
            order.updater_id = MyApp.ourInstance.myPreferences.loggedInUser?.id
            Log.e("AndroidNetworking", "ordercreateequest $order")
            val uploadOrder = RetrofitClientInstance.retrofitInstance?.create(
                InterfaceAPI::class.java
            )
            // The server id goes in as the order id, followed by the push flag ("1" or "0") and
            // the print flag.
            val call = uploadOrder?.uploadOrder(
                toNonNullString(order.id),
                if (!shouldSendPush) "0" else "1",
                shouldSendPrintData, order
            )
            // The callback gets the service, the sent order, its local id and the listener, which
            // is everything it needs to report errors or continue the save.
            call?.enqueue(
                OrderUpdateCallback(
                    this@SingleOrderUploaderService,
                    order,
                    _order_id,
                    onCreateOrderSuccessListeners
                )
            )
        }
    }

    /**
     * Broadcasts every error with the local id prefixed; only a 400 code also publishes a failed
     * result to the order list.
     */
    internal fun orderUpdateError(
        errorMessage: String,
        errorCode: Int,
        order: Order
    ) {
        // Example: _id 42 and message "Bad" broadcast "[ID=> 42]Bad"; trimIndent removes the
        // leading newline and indent, and no space is added before the message.
        sendBrodCast(
            """
    [ID=> ${order._id}]""".trimIndent() + errorMessage, true
        )
        if (errorCode == 400) {
            publishResult("[ID=> ${order._id}]  $errorMessage")
        }
    }

    /**
     * Rewrites payments and splits that still point at the local id so they carry the server id,
     * both in the database and in the in-memory lists.
     */
    internal fun updateSplitAndPaymentOrderIdsWithOnlineOrderIds(
        _order_id: Int,
        order: Order,
        response: Order,
        nextMethod: () -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The customer and the order are saved before the child rows are repointed; nextMethod
            // runs last and its exceptions are only printed.
            appDatabase.customerDao().insert(order.customer)
            appDatabase.orderDao().update(order)
            appDatabase.orderPaymentDao().updateOrderId(_order_id, response.id)
            appDatabase.orderSplitDao().updateOrderId(_order_id, response.id)
            for (orderPayment in order.order_payments!!) {
                orderPayment.order_id = response.id
            }
            for (orderSplit in order.order_splits!!) {
                orderSplit.order_id = response.id
            }
            try {
                nextMethod()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Success or failure for one order, sent through notifyCart together with the position taken
     * from the request.
     */
    internal fun publishResult(b: Boolean, orderId: String?) {
        MyApp.ourInstance.shallWeRefreshOrders = true
        val intent = Intent(EPOS_ORDER_UPDATE)
        intent.putExtra("order_id", orderId)
        intent.putExtra("is_from_upload", true)
        intent.putExtra("result", b)
        intent.putExtra("position", position)
        myApp.notifyCart(this, intent)
    }

    /**
     * Failure with a readable message and no order_id, used for 400 errors.
     */
    private fun publishResult(message: String?) {
        MyApp.ourInstance.shallWeRefreshOrders = true
        val intent = Intent(EPOS_ORDER_UPDATE)
        intent.putExtra("result", false)
        intent.putExtra("message", message)
        intent.putExtra("position", position)
        myApp.notifyCart(this, intent)
    }

    /**
     * Replaces the local copy of an order with the server's version on a background thread, then
     * announces success and runs nextMethod on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DeleteOldAndSaveNewAsync(
        var _order_id: Int,
        private val onlineOrderObject: Order,
        var order: Order,
        var nextMethod: Callable<Void>
    ) : AsyncTask<String?, String?, String?>() {
        override fun doInBackground(vararg strings: String?): String? {
            // The server copy takes the local primary key, so updating it overwrites the existing
            // row rather than creating a new one.
            onlineOrderObject._id = order._id
            var dbOrder = appDatabase.orderDao().view(order._id)
            // Falls back to unique_id when the local key no longer finds a row.
            if (dbOrder == null) {
                dbOrder = appDatabase.orderDao().viewByUniqueId(order.unique_id)
            }
            var _customer_id: Int?
            val dbCustomer = appDatabase.customerDao().view(
                onlineOrderObject.customer_id
            )

            // The customer is inserted when unknown and updated when known; either way the server
            // order is linked to the local customer key.
            if (dbCustomer == null) {
                _customer_id =
                    appDatabase.customerDao().insert(onlineOrderObject.customer).toInt()
            } else {
                appDatabase.customerDao().update(dbCustomer)
                _customer_id = dbCustomer._id
            }
            onlineOrderObject._customer_id = _customer_id

            //SAVING ORDER OBJECT
            if (dbOrder == null) {
                _order_id = appDatabase.orderDao().insert(onlineOrderObject).toInt()
                onlineOrderObject._id = _order_id
            } else {
                _order_id = dbOrder._id
                // A local order already at "5" keeps its row, but its payments, splits and items
                // are still replaced below.
                if (!dbOrder.order_status_id.equals("5")) {
                    appDatabase.orderDao().update(onlineOrderObject)
                }
            }
            Log.e(
                "_order_id",
                "_order_id $_order_id" + "Offline order id " + order._id + "dbOrder " + dbOrder
            )
            // Old child rows are cleared first; add-ons and ingredients are removed per old item
            // before the items themselves, because the item list is needed to find them.
            appDatabase.orderPaymentDao().deleteAll(_order_id)
            appDatabase.orderSplitDao().deleteAll(_order_id)
            for (oldItem in appDatabase.orderItemDao().list(_order_id)) {
                appDatabase.orderItemAddonDao().deleteAll(oldItem._id)
                appDatabase.orderItemIngredientDao().deleteAll(oldItem._id)
            }
            if (onlineOrderObject.order_splits != null) {
                for (split in onlineOrderObject.order_splits!!) {
                    split._order_id = _order_id
                }
                Log.e(
                    "DeleteOldAndSaveNew",
                    " " + onlineOrderObject.order_splits!!.size
                )
                if (onlineOrderObject.order_splits!!.size > 0) {
                    for (i in onlineOrderObject.order_splits!!.indices) {
                        Log.e(
                            "DeleteOldAndSaveNew",
                            "ID " + onlineOrderObject.order_splits!![i]._id
                        )
                    }
                }
                // Splits are inserted before payments and items, because both look up their
                // split's local _id by order_split_id.
                appDatabase.orderSplitDao().insertMultiple(onlineOrderObject.order_splits!!)
            }
            if (onlineOrderObject.order_payments != null) {
                for (payment in onlineOrderObject.order_payments!!) {
                    payment._order_id = _order_id
                    // A payment whose split is not found locally keeps its existing
                    // _order_split_id.
                    if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                        val dbOrderSplit = appDatabase.orderSplitDao().view(
                            payment.order_split_id
                        )
                        if (dbOrderSplit != null) {
                            payment._order_split_id = dbOrderSplit._id
                        }
                    }
                }
                appDatabase.orderPaymentDao().insertMultiple(onlineOrderObject.order_payments!!)
            }

            // ORDER ITEM HERE
            appDatabase.orderItemDao().deleteAll(_order_id)
            for (orderItem in onlineOrderObject.order_items!!) {
                orderItem._order_id = _order_id
                if (!Validators.isNullOrEmpty(orderItem.order_split_id)) {
                    val orderSplit = appDatabase.orderSplitDao().view(
                        orderItem.order_split_id
                    )
                    if (orderSplit != null) {
                        orderItem._order_split_id = orderSplit._id
                    }
                }
                Log.e("orderItemorderItem", "orderItem $orderItem")
                // The new row id of each item becomes the parent key of its add-ons and
                // ingredients.
                val _order_item_id = appDatabase.orderItemDao().insert(orderItem).toInt()
                if (orderItem.order_item_addons != null) {
                    for (itemAddon in orderItem.order_item_addons!!) {
                        itemAddon._order_item_id = _order_item_id
                    }
                    appDatabase.orderItemAddonDao().insertAll(orderItem.order_item_addons!!)
                }
                if (orderItem.order_item_ingredients != null) {
                    // Clears any ingredients already stored under the new item id before inserting
                    // the server's list.
                    appDatabase.orderItemIngredientDao().deleteAll(_order_item_id)
                    for (itemIngredient in orderItem.order_item_ingredients!!) {
                        itemIngredient._order_item_id = _order_item_id
                    }
                    appDatabase.orderItemIngredientDao().insertAll(orderItem.order_item_ingredients!!)
                }
            }
            return null
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // Success is broadcast before nextMethod runs, so the UI hears of the saved order even
            // if the table status upload later fails.
            sendBrodCast("Order Taken Successfully", false)
            if (nextMethod != null) {
                try {
                    nextMethod!!.call()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }



    /**
     * Sends BOOK_TABLE_SUCCESS with the message and an error flag through LocalBroadcastManager,
     * so only receivers inside this app get it.
     */
    internal fun sendBrodCast(msg: String?, isFromError: Boolean) {
        val intent = Intent(BOOK_TABLE_SUCCESS)
        intent.putExtra(SUCCESS_MESSAGE, msg)
        intent.putExtra(IS_FROM_ERROR, isFromError)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
