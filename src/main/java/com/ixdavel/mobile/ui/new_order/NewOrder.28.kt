package com.ixdavel.mobile.ui.new_order

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewOrder : AppCompatActivity() {

    var isConvertOrder: Boolean = false

    private var order: Order? = null
    var defaultPrinter: Printer? = null
    private var vacantStatus: TableStatus? = null
    private var takingOrderStatus: TableStatus? = null
    private var orderTakenStatus: TableStatus? = null
    private var servedStatus: TableStatus? = null
    private var servedPaidStatus: TableStatus? = null
    private var partialPaymentPrint: SiteSetting? = null
    private var payBillActionSetting: SiteSetting? = null
    private var payBillActionModeSetting: SiteSetting? = null
    private val myApp = MyApp.ourInstance
    private var _order_split_id_after_payment = -1

    internal fun changeTableStatus(order: Order, table_status_id: String?, status: String?) {
        try {

            // Only order type "1" changes a table, unless the order is being converted.
            if ((order.order_type_id == "1").not() && !isConvertOrder) {
                return
            } else {
                LogUtils.e("TABLE order status while changing: ${order.order_status}")

                lifecycleScope.launch(Dispatchers.IO) {
                    // The whole update is skipped when the order's table is not in the local
                    // database.
                    val table = getAppDatabase().tableDao().view(order.table_id) ?: return@launch
                    table.table_status = getAppDatabase().tableStatusDao()!!.view(table.table_status_id)
                    // The status text is taken from the stored status row so that it matches
                    // table_status_id before any branch changes it. It falls back to "" when that
                    // row is missing.
                    table.status = if (table.table_status != null) table.table_status!!.status else ""
                    if (order.total > 0) {
                        if (order.total_paid > 0) {
                            // Status ids "5" and "10" free the table in every branch: it becomes
                            // vacant, is unlocked, and its merged tables are reset too.
                            if (order.order_status_id == "5" || order.order_status_id == "10") {
                                table.status = getVacantStatus()!!.status
                                table.table_status_id = getVacantStatus()!!.id
                                table.locked = false
                                changeMergedTableStatus(table.id)
                            } else {
                                // A result other than 1 or 0 leaves the status that was loaded
                                // from the database.
                                if (CommonFunctions.orderPaymentStatus(order.total, order.total_paid) == 1) {
                                    table.status = getServedPaidStatus()!!.status
                                    table.table_status_id = getServedPaidStatus()!!.id
                                } else if (CommonFunctions.orderPaymentStatus(order.total, order.total_paid) == 0) {
                                    table.table_status_id = getOrderTakenStatus()!!.id
                                    table.status = getOrderTakenStatus()!!.status
                                }
                            }
                        } else {
                            if (order.order_status_id == "5" || order.order_status_id == "10") {
                                table.status = getVacantStatus()!!.status
                                table.table_status_id = getVacantStatus()!!.id
                                table.locked = false
                                changeMergedTableStatus(table.id)
                            } else if (order.order_status_id == "3") {
                                table.status = getServedStatus()!!.status
                                table.table_status_id = getServedStatus()!!.id
                            } else {
                                if (Validators.isNullOrEmpty(order.order_action_id)) {
                                    LogUtils.e("In Taking order")
                                    table.table_status_id = getTakingOrderStatus()!!.id
                                    table.status = getTakingOrderStatus()!!.status
                                } else {
                                    LogUtils.e("In Order taken")
                                    table.table_status_id = getOrderTakenStatus()!!.id
                                    table.status = getOrderTakenStatus()!!.status
                                }
                            }
                            // Applies only when nothing has been paid. A sent payment link keeps
                            // the table at "order taken" even when the rules above chose "taking
                            // order" or "served".
                            if (myApp.isPaymentLinkSent){
                                table.table_status_id = getOrderTakenStatus()!!.id
                                table.status = getOrderTakenStatus()!!.status
                            }
                        }
                    } else {
                        if (order.order_status_id == "5" || order.order_status_id == "10") {
                            table.status = getVacantStatus()!!.status
                            table.table_status_id = getVacantStatus()!!.id
                            table.locked = false
                            changeMergedTableStatus(table.id)
                        } else {
                            table.status = getTakingOrderStatus()!!.status
                            table.table_status_id = getTakingOrderStatus()!!.id
                        }
                        if (myApp.isPaymentLinkSent){
                            table.table_status_id = getOrderTakenStatus()!!.id
                            table.status = getOrderTakenStatus()!!.status
                        }
                    }
                    table.updater_id = getMyPreferences().loggedInUser?.id
                    LogUtils.e("Table Updating ?: number:${table.number} & ID:${table.id} & status:${table.status} &statusId:${table.table_status_id}")
                    // This runs after the log line, so a non-dine-in conversion always leaves the
                    // table vacant whatever was chosen above, and the log shows the status before
                    // this override.
                    if ((order.order_type_id == "1").not() && isConvertOrder) {
                        table.table_status_id = getVacantStatus()!!.id
                        table.status = getVacantStatus()!!.status
                    }

                    getAppDatabase().tableDao().insert(table)

                    // The local insert above happens first, so the table is saved even when
                    // offline or in a non-auto sync mode. The server copy is sent only in "auto"
                    // mode with a connection.
                    if ("auto".equals(myApp.myPreferences.orderSyncMode, ignoreCase = true) && isNetworkConnected(myApp)) {
                        RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)
                            ?.updateTableStatus(table.id.toNonNullString(), table)
                            ?.enqueue(changeTableStatusCallback())
                    }
                }
            }
        } catch (e: Exception) {
            // This catch covers only the code that starts the coroutine. Exceptions thrown inside
            // the IO block are not caught here.
            e.printStackTrace()
        }
    }

    /**
     * Both the server's reply and any failure are ignored, so a failed upload is never retried
     * from here.
     */
    private fun <T> changeTableStatusCallback(): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
        }
    }

    internal fun createPrint(
        title: String,
        kitchenCopy: Boolean,
        goBack: Boolean,
        updateOrder: Boolean
    ) {
        createCopy(title, kitchenCopy, goBack, updateOrder, true)
    }

    internal fun printAfterPayment() {
        Log.e("needToPrint", "printAfterPayment ${myApp.needToPrint}")
        if (myApp.needToPrint) {
            // The flag is cleared before printing, so any later call to this method returns
            // without printing until the flag is set again.
            myApp.needToPrint = false
            val order_action = ""
            when {
                // Split orders print only the split stored in _order_split_id_after_payment, which
                // is -1 until it is assigned.
                !Validators.isNullOrEmpty(order?.split_type) -> {
                    createSplitPrint(_order_split_id_after_payment)
                }

                !Validators.isNullOrEmpty(order_action) -> {
                    when {
                        order_action.equals("full_order", ignoreCase = true) -> {
                            createPrint("Full Order", true, true, false)
                        }

                        order_action.equals("duplicate_order", ignoreCase = true) -> {
                            createPrint("Duplicate Order", true, true, false)
                        }

                        order_action.equals("updated_order", ignoreCase = true) -> {
                            createPrint("Updated Order", true, true, false)
                        }

                        order_action.equals("duplicate_updated_order", ignoreCase = true) -> {
                            createPrint("Duplicate Updated Order", true, true, false)
                        }

                        order_action.equals("print_all", ignoreCase = true) -> {
                            if (defaultPrinter!=null && defaultPrinter!!.printer_model_name!=null){
                                prepLocationSenderAsync("",false) {
                                    Thread.sleep(200)
                                    createBillPrint("", false, true, false)
                                    null
                                }
                            }else{
                                showToastInPostExecute(false)
                                Thread.sleep(200)
                                createBillPrint("", false, true, false)
                            }
                        }

                        order_action.equals("print_bill", ignoreCase = true) -> {
                            createBillPrint("print_bill", false, true, false)
                        }

                        else -> {
                            onBackPressed()
                        }
                    }
                }

                else -> {
                    afterPaymentPrintOptions()
                }
            }
        }
    }

    private fun afterPaymentPrintOptions() {
        try {
            // In auto mode setting values are compared case-sensitively, while the manual branch
            // below ignores case.
            if (payBillActionModeSetting != null && payBillActionModeSetting!!.value == "auto") {
                // Part payments (status id "7") are not printed when the partial-print setting is
                // "no". The method then returns without leaving the screen.
                if (order!!.order_status == "Part Payment Received" && order!!.order_status_id == "7" && partialPaymentPrint != null &&
                    partialPaymentPrint!!.value == "no"
                ) {
                    Log.e("NewOrderActivity", "No need to print part payment when set to false from backend ")
                    return
                }
                if (payBillActionSetting != null && payBillActionSetting!!.value == "both") {
                    // The kitchen copy is printed without going back, so that the bill print that
                    // follows is the one that leaves the screen.
                    createPrint("", true, false, false)
                    createPrint("", false, true, false)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value == "bill") {
                    createPrint("", false, true, false)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value == "prep_ticket") {
                    createPrint("", true, true, false)
                } else {
                    onBackPressed()
                }
            } else {
                if (order!!.order_status.equals("Part Payment Received", ignoreCase = true) && order!!.order_status_id == "7" && partialPaymentPrint != null &&
                    partialPaymentPrint!!.value.equals("no", ignoreCase = true)
                ) {
                    Log.e("NewOrderActivity", "No need to print part payment when set to false from backend ")
                    return
                }
                // "both" and "bill" ask the same bill question, so in manual mode "both" does not
                // offer a separate prep ticket.
                if (payBillActionSetting != null && payBillActionSetting!!.value.equals("both", ignoreCase = true)) {
                    askForPrintLocation(true)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value.equals("bill", ignoreCase = true)) {
                    askForPrintLocation(true)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value.equals("prep_ticket", ignoreCase = true)) {
                    askForPrintLocation(false)
                } else {
                    onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With billPrint true, Confirm prints the bill and Cancel goes back. With false, Confirm
     * re-enters printAfterPayment and Cancel prints the bill.
     */
    internal fun askForPrintLocation(billPrint: Boolean) {
        try {
            var messge = "Do you want to print bill receipt?"
            if (!billPrint)
                messge = "Do you want prep ticket?"

            openConfirmationWithCallbackDialog(
                this,
                "Print",
                messge,
                "Cancel",
                "Confirm",
                false, false, {
                    if (billPrint) {
                        prepLocationSenderAsync("",false) {
                            Thread.sleep(200)
                            createBillPrint("", true, false, false)
                            null
                        }
                    } else {
                        order_sender_id = ""
                        printAfterPayment()
                    }
                }, {
                    if (billPrint) {
                        onBackPressed()
                    } else {
                        prepLocationSenderAsync("",false) {
                            Thread.sleep(200)
                            createBillPrint("", true, false, false)
                            null
                        }
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Without a default printer model, a toast is shown instead of printing. In both paths the
     * screen is left only when orderPaymentStatus returns 1, so a partly paid split stays open for
     * further payment.
     */
    private fun createSplitPrint(_split_id: Int) {
        try {
            if (defaultPrinter!=null && defaultPrinter!!.printer_model_name!=null){
                orderItemsPrintBlockAsync("",_split_id){
                    if (CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1){
                        onBackPressed()
                    }
                    null
                }
            }else{
                showToastInPostExecute(false)
                if (CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1){
                    onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
