package com.ixdavel.mobile.service

import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.data.relations.OrderWithItems
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.toNonNullString
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingleOrderUploaderService {

    // update order status offline
    fun fetchOrderOfflineAsyncTask(intent: Intent, nextMethod: () -> Unit) {
        // Runs on the IO dispatcher so the database reads and writes stay off the main thread.
        // nextMethod is only reached through fetchOrderOfflineMainPart on Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A missing extra gives 0. If no order is found for that id, nothing is changed or
                // uploaded and control goes straight to the main-thread part.
                val _order_id = intent.getIntExtra("_order_id", 0)
                var ordering: OrderWithItems?
                ordering = myApp.appDatabase.orderDao().orderWithItems(_order_id)
                if (ordering != null) {
                    // Throws if the relation has no order. The catch below then ends the run
                    // without calling nextMethod.
                    val order = ordering.order!!
                    appDatabase.orderPaymentDao().getTotalPaidAmount(_order_id)

                    // This is an exact float comparison, so a fully paid order keeps its timestamp
                    // here. The status check further down can still refresh it.
                    if (order.total_paid != order.total) {
                        order.updated_at = CommonFunctions.convertMsToDesiredFormat(
                            System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU
                        )
                    } else {
                        LogUtils.e(TAG, "Order will not updated at")
                    }

                    // A null list passes the nullable cast. A non-null list that is not an
                    // ArrayList throws ClassCastException and ends the run in the catch.
                    order.order_payments =
                        ordering.orderPayments as java.util.ArrayList<OrderPayment>?
                    order.order_splits =
                        ordering.orderSplits as ArrayList<com.ixdavel.mobile.data.model.OrderSplit>?
                    // Query and attach order items with add-ons and ingredients
                    order.order_items = ArrayList<OrderItem>()
                    // Rebuilds order_items from the relation, attaching each item's add-ons and
                    // ingredients, so the saved and uploaded order carries the whole nested tree.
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
                    // Looks the customer up by the local _customer_id first and back-fills
                    // customer_id from it when empty. Only if that finds nothing is customer_id
                    // used for the lookup.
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
                    // Status captured before recalculation, so updated_at changes only when the
                    // status really moves.
                    val currentStatusId = order.order_status_id.toNonNullString()
                    var table: Table? = null
                    // Only order type "1" is tied to a table. A missing table row throws here.
                    // oldStatus is kept for the auto-mode table upload.
                    if (order.order_type_id.equals("1", true)) {
                        table = (appDatabase!!.tableDao().view(order.table_id))
                        oldStatus = table!!.status
                    }
                    // table statuses
                    val vacant = myApp.findStatus("Vacant")!!
                    val ordertaken = myApp.findStatus("Order Taken")!!
                    val served = myApp.findStatus("Served")!!
                    val takingOrder = myApp.findStatus("Taking Order")!!
                    val servedAndPaid = myApp.findStatus("Served and paid")!!
                    // Orders already at 5 or 10 keep their status and their table, and are not
                    // saved here. Only the upload below runs for them.
                    val doNotChange = !order.order_status_id.equals(
                        "5", true
                    ) && !order.order_status_id.equals(
                        "10", true
                    )  // order status is neither 5 (completed) nor 10
                    if (doNotChange) {
                        // A zero total skips the payment checks and always becomes Order Taken.
                        if (order.total > 0f) {
                            val orderCompleteAuto = orderCompleteAuto
                            LogUtils.e(
                                TAG,
                                "SERVICE_TABLE AUto Complete? $orderCompleteAuto"
                            )
                            // The branches treat 1 as fully paid, 0 as part paid and -1 as unpaid.
                            if (CommonFunctions.orderPaymentStatus(
                                    order.total, order.total_paid
                                ) == 1
                            ) {
                                // With auto-complete on, a paid order goes straight to 5. Without
                                // it, it goes to 4, unless it is at 6, which is kept.
                                if (orderCompleteAuto) {
                                    order.order_status_id = "5"
                                    order.order_status = "Order Completed"
                                    LogUtils.e(
                                        TAG,
                                        "SERVICE_TABLE Order status " + order.order_status
                                    )
                                } else {
                                    if (!order.order_status_id.equals("6", true)) {
                                        order.order_status_id = "4"
                                        order.order_status = "Order Paid"
                                    }
                                }
                            } else if (CommonFunctions.orderPaymentStatus(
                                    order.total, order.total_paid
                                ) == 0
                            ) {
                                order.order_status_id =
                                    "7" // part payment received status id is 7
                                order.order_status = "Part Payment Received"
                            } else if (CommonFunctions.orderPaymentStatus(
                                    order.total, order.total_paid
                                ) == -1
                            ) {
                                // Unpaid with no order_action_id means nothing has been sent yet,
                                // so it becomes 1. Otherwise it becomes 2, unless it is already 3,
                                // which is kept.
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
                        // The comparison ignores case. For example, "7" recalculated to "4"
                        // refreshes updated_at, while "2" staying "2" leaves it alone.
                        if (!currentStatusId.equals(order.order_status_id, true)) {
                            order.updated_at = CommonFunctions.convertMsToDesiredFormat(
                                System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU
                            )
                        }
                        LogUtils.e(
                            TAG,
                            "Updating SERVICE_TABLE order status " + order.order_status
                        )
                        // The order is saved before the table is derived from its new status.
                        appDatabase.orderDao().update(order)

                        LogUtils.e(
                            TAG,
                            "Updating after update : SERVICE_TABLE order status " + order.order_status
                        )

                        // update table status
                        if (table != null) {
                            if (order.total > 0f) {
                                if (order.total_paid > 0f) {
                                    // Inside this block, status 5 can only come from the
                                    // auto-complete step above, and it frees the table.
                                    if (order.order_status_id.equals(
                                            "5"
                                        ) || order.order_status_id.equals("10")
                                    ) {  // order completed
                                        table.status = vacant.status
                                        table.table_status_id = vacant.id
                                    } else {
                                        // A part payment keeps the table at Order Taken. A payment
                                        // status of -1 with something paid matches neither branch
                                        // and leaves the table status as it was.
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
                                    // A sent payment link overrides whatever was derived above and
                                    // keeps the table at Order Taken.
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
                                    table.status = takingOrder.status
                                    table.table_status_id = takingOrder.id
                                }
                                // Same override for zero-total orders, applied after the vacant or
                                // taking-order choice.
                                if (myApp.isPaymentLinkSent) {
                                    table.table_status_id = ordertaken.id
                                    table.status = ordertaken.status
                                }
                            }

                            LogUtils.e(TAG, "Updating SERVICE_TABLE status:::" + table.status)
                            // Every table written back here is unlocked, whatever status it ended
                            // with.
                            table.locked = false
                            appDatabase.tableDao().insert(table)
                            LogUtils.e(
                                TAG, "Updating after update ::: SERVICE_TABLE status:::"
                                        + table.status
                            )

                            appDatabase.orderPaymentDao().findByMethod(_order_id, "5")
                        }
                    }

                    if (isNetworkConnected(
                            myApp
                        )
                    ) {  // Online mode
                        // The full order is only uploaded when forced or when the sync mode is
                        // "auto", ignoring case. Otherwise only the table status path runs.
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
                            // parseInt above throws on a non-numeric status id, which ends the run
                            // in the catch without calling nextMethod.
                            if (onlyTableStatus) {
                                // Marked uploaded locally before the table status is sent, so this
                                // order is not treated as pending again.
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
                                // The main-thread part runs here, and return@launch stops it from
                                // running a second time at the end.
                                withContext(Dispatchers.Main) {
                                    fetchOrderOfflineMainPart(nextMethod)
                                }
                                return@launch
                            }
                            // The server copy returned by the upload replaces the local records on
                            // the serial executor. The table status is uploaded from the callable
                            // handed to that step.
                            createUpdateOrderOnline(
                                _order_id,
                                finalOrderObj,
                                { onlineOrderObject ->
                                    DeleteOldAndSaveNewAsync(
                                        final_order_id,
                                        onlineOrderObject,
                                        order,
                                        Callable {
                                            // Uses the local order, not the server copy, for the
                                            // table upload.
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
                            uploadTableStatusOnline(
                                table, order
                            )
                        }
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
                        uploadTableStatusOnline(
                            table, order
                        )
                    }
                    // END CHECK NET CONNECTION
                }

                // Reached after every path except the table-only upload above. This includes the
                // case where no order was found.
                withContext(Dispatchers.Main) {
                    fetchOrderOfflineMainPart(nextMethod)
                }
            } catch (e: Exception) {
                // Any failure is only printed, and nextMethod is then not called.
                e.printStackTrace()
            }
        }
    }

    /**
     * In auto mode the table goes straight to the network together with oldStatus captured when
     * the table was read. Any other mode routes to uploadTableStatus.
     */
    fun uploadTableStatusOnline(finalTable: Table?, order: Order) {
        if ("auto".equals(myApp.myPreferences.orderSyncMode, true)) {
            network.uploadTableStatusOnline(finalTable, oldStatus, order.id)
        } else {
            uploadTableStatus()
        }
    }

    // prints the receipt when requested, then continues with nextMethod
    fun fetchOrderOfflineMainPart(nextMethod: () -> Unit) {
        // The action is matched ignoring case. When printing, nextMethod waits for the print
        // callback instead of running immediately.
        if (ACTION_PRINT_ORDER.equals(
                intent?.action, true
            )
        ) {
            CommonFunctions.printReceiptOrder(
                this, print_order_id, null, order_state == 0,
                myApp.settings,
                appDatabase, object : WeakAsync(this) {
                    fun onCallComplete(threadReturnPojo: Any?) {
                        // nextMethod is skipped whenever isSelfDestructOn returns true, on both
                        // paths.
                        if (!isSelfDestructOn()) {
                            nextMethod()
                        }
                    }
                },
                null
            )
        } else {
            if (!isSelfDestructOn())
                nextMethod()
        }
    }

    fun uploadTableStatus() {}
    fun uploadTableStatusCache() {}

}
