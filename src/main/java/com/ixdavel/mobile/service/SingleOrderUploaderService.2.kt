package com.ixdavel.mobile.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.data.model.Voucher
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.BOOK_TABLE_SUCCESS
import com.ixdavel.mobile.utils.EPOS_ORDER_UPDATE
import com.ixdavel.mobile.utils.IS_FROM_ERROR
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.OnCreateOrderSuccessListeners
import com.ixdavel.mobile.utils.SUCCESS_MESSAGE
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString
import com.ixdavel.mobile.data.dao.AppDatabase
import java.util.Locale
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each upload runs on IO coroutines launched from onHandleIntent, so the network and database work
 * continues after onHandleIntent returns.
 */
class SingleOrderUploaderService : IntentService("Upload Service") {
    var TAG = "::SERVICE::"
    lateinit var myApp: MyApp
    var orderCompleteAuto = false
    lateinit var appDatabase: AppDatabase

    var voucher: Voucher? = null

    private var isFromError = false
    private var position = -1
    var forceFully = false
    var oldStatus: String? = null
    override fun onHandleIntent(intent: Intent?) {
        try {
            myApp = MyApp.ourInstance
            appDatabase = myApp.appDatabase
            // Cleared at the start of each upload; both publishResult overloads set it back to
            // true once a result is sent.
            myApp.shallWeRefreshOrders = false
            if (intent != null) {
                // Defaults to -1 and is echoed unchanged in every EPOS_ORDER_UPDATE broadcast so
                // the receiver can match its row.
                position = intent.getIntExtra("position", -1)
                forceFully = intent.getBooleanExtra("forcefully", false)
                isFromError = intent.getBooleanExtra("is_form_error", false)
            }
            val orderCompleteMode =
                myApp.findSetting("order_complete_mode")
            // A missing or empty setting leaves orderCompleteAuto false.
            if (orderCompleteMode != null && !Validators.isNullOrEmpty(orderCompleteMode.value)) {
                // Only "auto", "1" or "yes", in any letter case, turn on automatic completion; any
                // other value leaves it false.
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
            // A null intent makes this throw; the catch below prints it and nothing is uploaded.
            fetchOrderOfflineAsyncTask(intent!!) { }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun fetchOrderOfflineAsyncTask(intent: Intent, nextMethod: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchOrderOfflineAsyncTaskJob(intent, this@SingleOrderUploaderService) {
                nextMethod.invoke()
            }
        }
    }

    internal fun uploadTableStatusOnline(table: Table?, order: Order) {
        // Only order type "1" with both a table and a table_id updates the table; every other
        // order is reported as a success straight away.
        if (table != null && order.table_id != null && order.order_type_id.equals("1")) {
            CoroutineScope(Dispatchers.IO).launch {
                uploadTableStatusOnlineJob(table, this@SingleOrderUploaderService, order)
            }
        } else {
            LogUtils.e(TAG, "SERVICE_TABLE not dinein order")
            publishResult(true, toNonNullString(order.id))
        }
    }

    internal fun createUpdateOrderOnline(
        _order_id: Int,
        order: Order,
        onCreateOrderSuccessListeners: OnCreateOrderSuccessListeners?,
        shouldSendPush: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.e(TAG, "shouldSendPush?$shouldSendPush")

            //This check is for "Remotely Take Order" Device
            val shouldSendPrintData =
                if (myApp.myPreferences.getRemoteDeviceEnableStatus() && myApp.myPreferences.isPrintBill()) "1" else ""

            //Reset Global Value to false
            myApp.myPreferences.saveIsPrintBill(false)
            order.socket_type = "order"
            order.updater_id = MyApp.ourInstance.myPreferences.loggedInUser?.id
            Log.e("AndroidNetworking", "ordercreateequest $order")
            val uploadOrder = RetrofitClientInstance.retrofitInstance?.create(
                InterfaceAPI::class.java
            )
            val call = uploadOrder?.uploadOrder(
                toNonNullString(order.id),
                if (!shouldSendPush) "0" else "1",
                shouldSendPrintData, order
            )
            // With no Retrofit instance, call is null, nothing is sent and no callback runs.
            call?.enqueue(
                createUpdateOrderCallback(
                    this@SingleOrderUploaderService,
                    order,
                    _order_id,
                    onCreateOrderSuccessListeners
                )
            )
        }
    }

    internal fun orderUpdateError(
        errorMessage: String,
        errorCode: Int,
        order: Order
    ) {
        // trimIndent leaves "[ID=> <_id>]" and the message is appended with no space: _id 12 and
        // "Bad" give "[ID=> 12]Bad".
        sendBrodCast(
            """
    [ID=> ${order._id}]""".trimIndent() + errorMessage, true
        )
        // Every error is broadcast, but only a 400 also publishes a failed result to the order
        // list.
        if (errorCode == 400) {
            publishResult("[ID=> ${order._id}]  $errorMessage")
        }
    }

    internal fun updateSplitAndPaymentOrderIdsWithOnlineOrderIds(
        _order_id: Int,
        order: Order,
        response: Order,
        nextMethod: () -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            appDatabase.customerDao().insert(order.customer)
            appDatabase.orderDao().update(order)
            // Payment and split rows still keyed by the local _order_id are repointed to the
            // server id; the loops below do the same for the in-memory copies.
            appDatabase.orderPaymentDao().updateOrderId(_order_id, response.id)
            appDatabase.orderSplitDao().updateOrderId(_order_id, response.id)
            for (orderPayment in order.order_payments!!) {
                orderPayment.order_id = response.id
            }
            for (orderSplit in order.order_splits!!) {
                orderSplit.order_id = response.id
            }
            try {
                // A failure in the follow-up step is printed and does not stop this coroutine.
                nextMethod()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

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
     * Failure-only variant: it carries a message instead of order_id and is_from_upload.
     */
    private fun publishResult(message: String?) {
        MyApp.ourInstance.shallWeRefreshOrders = true
        val intent = Intent(EPOS_ORDER_UPDATE)
        intent.putExtra("result", false)
        intent.putExtra("message", message)
        intent.putExtra("position", position)
        myApp.notifyCart(this, intent)
    }

    @SuppressLint("StaticFieldLeak")
    inner class DeleteOldAndSaveNewAsync(
        var _order_id: Int,
        private val onlineOrderObject: Order,
        var order: Order,
        var nextMethod: Callable<Void>
    ) : AsyncTask<String?, String?, String?>() {
        override fun doInBackground(vararg strings: String?): String? {
            // The server copy takes the local primary key so the update below replaces the
            // existing row.
            onlineOrderObject._id = order._id
            var dbOrder = appDatabase.orderDao().view(order._id)
            // Falls back to unique_id when the local _id is not found.
            if (dbOrder == null) {
                dbOrder = appDatabase.orderDao().viewByUniqueId(order.unique_id)
            }
            var _customer_id: Int?
            val dbCustomer = appDatabase.customerDao().view(
                onlineOrderObject.customer_id
            )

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
                // An existing order with status "5" is not overwritten, but its payments, splits
                // and items below are still replaced.
                if (!dbOrder.order_status_id.equals("5")) {
                    appDatabase.orderDao().update(onlineOrderObject)
                }
            }
            Log.e(
                "_order_id",
                "_order_id $_order_id" + "Offline order id " + order._id + "dbOrder " + dbOrder
            )
            // Child rows are deleted and rebuilt from the server copy, so local-only children are
            // dropped.
            appDatabase.orderPaymentDao().deleteAll(_order_id)
            appDatabase.orderSplitDao().deleteAll(_order_id)
            appDatabase.orderItemAddonDao().deleteAll(_order_id)
            appDatabase.orderItemIngredientDao().deleteAll(_order_id)
            appDatabase.orderItemIngredientDao().deleteAll(_order_id)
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
                // Splits must be stored before payments and items, because those look up the local
                // split by its server order_split_id.
                appDatabase.orderSplitDao().insertMultiple(onlineOrderObject.order_splits!!)
            }
            if (onlineOrderObject.order_payments != null) {
                for (payment in onlineOrderObject.order_payments!!) {
                    payment._order_id = _order_id
                    if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                        val dbOrderSplit = appDatabase.orderSplitDao().view(
                            payment.order_split_id
                        )
                        // When no matching split is stored, _order_split_id keeps its incoming
                        // value.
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
                // The item is inserted first because its addons and ingredients need the new row
                // id.
                val _order_item_id = appDatabase.orderItemDao().insert(orderItem).toInt()
                if (orderItem.order_item_addons != null) {
                    for (itemAddon in orderItem.order_item_addons!!) {
                        itemAddon._order_item_id = _order_item_id
                    }
                    appDatabase.orderItemAddonDao().insertAll(orderItem.order_item_addons!!)
                }
                if (orderItem.order_item_ingredients != null) {
                    appDatabase.orderItemIngredientDao().deleteAll(_order_item_id)
                    for (itemIngredient in orderItem.order_item_ingredients!!) {
                        itemIngredient._order_item_id = _order_item_id
                    }
                    appDatabase.orderItemIngredientDao().insertAll(orderItem.order_item_ingredients!!)
                }
            }
            return null
        }

        /**
         * onPostExecute runs on the main thread after the database work. It broadcasts success and
         * then runs nextMethod, whose exceptions are printed and swallowed.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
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



    internal fun sendBrodCast(msg: String?, isFromError: Boolean) {
        val intent = Intent(BOOK_TABLE_SUCCESS)
        intent.putExtra(SUCCESS_MESSAGE, msg)
        intent.putExtra(IS_FROM_ERROR, isFromError)
        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
