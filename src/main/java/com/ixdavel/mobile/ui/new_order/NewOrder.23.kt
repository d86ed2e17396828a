package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.model.CheckoutMenuItem
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.DISCOUNT_
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.getInstancePrintOptions
import com.ixdavel.mobile.utils.getInstanceSendOrder
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class NewOrder : AppCompatActivity() {

    var order: Order? = null
    private var stripe_public_key: String? = null
    private var stripe_private_key: String? = null
    private var sendOrderMainSetting: SiteSetting? = null
    private var sendOrderUpdateMainSetting: SiteSetting? = null
    private var sendDupOrderMainSetting: SiteSetting? = null
    private var sendDupOrderUpdateMainSetting: SiteSetting? = null
    private var sendOrderActionSetting: SiteSetting? = null
    private var printBillMainSetting: SiteSetting? = null
    private var printAllMainSetting: SiteSetting? = null
    private var rvCartSelectedItems: RecyclerView? = null
    private var clAddItems: ConstraintLayout? = null
    var vacantStatus: TableStatus? = null


    private fun getIngredientPrice(selectedItem: OrderItem): Float {
        var ingredientPrice = 0f
        for (selectedIngredientItem in selectedItem.order_item_ingredients!!) {
            ingredientPrice += selectedIngredientItem.total
        }
        return ingredientPrice
    }

    private fun getAddonPrice(selectedItem: OrderItem): Float {
        var addonPrice = 0f
        for (selectedAddonItem in selectedItem.order_item_addons!!) {
            addonPrice += selectedAddonItem.total
        }
        return addonPrice
    }

    private fun manageCartItemActionsClick(data: Any, cartCheckoutDialog: Dialog? = null) {
        val menuItem = data as CheckoutMenuItem
        when (menuItem.key) {
            "print_order" -> {
                printOrder(cartCheckoutDialog)
            }
            "split" -> {
                if (!Validators.isNullOrEmpty(order?.split_type) && order!!.split_type.equals(
                        "person",
                        false
                    )
                ) {
                    orderSplitByPersonUI()
                } else {
                    openSplitDialog()
                }
            }

            "discount" -> {
                openDiscountDialog(getString(R.string.discount), DISCOUNT_)
             }
            "send_order" -> {
                sendOrder(cartCheckoutDialog)
            }
        }
    }

    private fun orderSplitByPersonUI() {
        rvCartSelectedItems?.visibility = View.GONE
        clAddItems?.visibility = View.GONE
        fetchSplitOrderOffline(true)
    }

    private var defaultPrinter: Printer? = null
    private var progressBarDialog: AlertDialog? = null

    /* Print order Starts*/
    private fun printOrder(cartCheckoutDialog: Dialog? = null) {
        val dialogFragment = getInstancePrintOptions(
            printBillMainSetting,
            printAllMainSetting
        )
        dialogFragment.show(supportFragmentManager, "print_order")
        dialogFragment.setDialogDismissListener(object : DialogDismissListener {
            override fun onDialogDismiss() {
                cartCheckoutDialog?.dismiss()
                onBackPressed()
            }


        })
    }


    fun UpdateOrderStatusAsyncTask(nextMethod: () -> Unit) {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
            if(orderCompleteAuto){
                if(CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid) == 1)
                {
                    order!!.order_status_id = "5"
                    order!!.order_status = "Order Completed"
                }
            }
            appDatabase.orderDao().update(order)
            if (order!!.order_type_id == "1" && !Validators.isNullOrEmpty(order!!.table_id)) {
                if (order!!.order_status_id == "5" || order!!.order_status_id == "10") {
                    val table = appDatabase.tableDao().view(order!!.table_id)
                    table!!.status = vacantStatus!!.status
                    table.locked = false
                    table.last_order_total = 0f
                    table.last_order_id = null
                    table._last_order_id = 0
                    table.last_order_created_at = null
                    table.table_status_id = vacantStatus!!.id
                    appDatabase.tableDao().insert(table)
                    changeMergedTableStatus(table.id)
                }
            }
                nextMethod()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /* Print order Ends*/
    fun createBillPrint(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean) {
        generatePaymentLink(title, kitchenCopy, goBack, updateOrder, true)

    }

    private fun generatePaymentLink(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean, isFromCreateBillPrint: Boolean) {
        try {
            if (!kitchenCopy && selectedBusiness.is_qr_print_on_bill) {
                    runOnUiThread{progressBarDialog!!.show()}
                lifecycleScope.launch(Dispatchers.IO) {
                    val retrofit = RetrofitClientInstance.retrofitInstance
                    val apiService = retrofit?.create(InterfaceAPI::class.java)
                    val call = apiService?.generatePaymentLink(paymentLinkParams())
                    call?.enqueue(object : Callback<JsonObject> {
                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                            progressBarDialog?.dismiss()
                            createCopy(title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint)
                        }

                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            progressBarDialog?.dismiss()
                            createCopy(title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint)
                        }
                    })
                }
            } else {
                createCopy(title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    private fun paymentLinkParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["phone"] = ""
        params["secretkey"] = toNonNullString(stripe_private_key)
        params["publishkey"] = toNonNullString(stripe_public_key)
        params["amount"] = order!!.total.toString()
        params["name"] = toNonNullString(selectedBusiness.name)
        params["business_id"] = selectedBusiness.id.toString()
        params["order_id"] = order!!.unique_id
        params["qr"] = "1"
        params["device_id"] = toNonNullString(myPreferences.getUserFCMToken())
        params["description"] = toNonNullString(selectedBusiness.statement_description)
        params["descriptor"] = toNonNullString(selectedBusiness.statement_descriptor)
        return params
    }


    /* Send order Starts*/
    private fun sendOrder(cartCheckoutDialog: Dialog? = null) {
        val stringPair = isOnlyOneItemInSendOrder()
            if(stringPair.first == 1)
            {
                cartCheckoutDialog?.dismiss()
                printKitchenCopy(stringPair.second)
            }else{
                printKictchenCopy(cartCheckoutDialog)
            }
    }

    private fun printKictchenCopy(cartCheckoutDialog: Dialog? = null) {
        val dialogFragment = getInstanceSendOrder(
            this,
            sendOrderMainSetting, sendOrderUpdateMainSetting, sendDupOrderMainSetting, sendDupOrderUpdateMainSetting
        )
        dialogFragment.show(supportFragmentManager, "send_order")
        dialogFragment.setDialogDismissListener(object : DialogDismissListener {
            override fun onDialogDismiss() {
                cartCheckoutDialog?.dismiss()
                onBackPressed()
            }
        })
    }

    fun printKitchenCopy(actionId: String) {
        myPreferences.saveIsPrintBill(true)
        order!!.order_action_id = actionId
        updateOrderAsyncTask {
            if (sendOrderActionSetting != null && sendOrderActionSetting!!.value.equals("prep_ticket", ignoreCase = true)) {
                if (order!!.order_action_id == "1") {
                    createCopy("Full Order", true, true, false, false)
                } else if (order!!.order_action_id == "2") {
                    createCopy("Duplicate Order", true, true, false, false)
                } else if (order!!.order_action_id == "3") {
                    createCopy("Updated Order", true, true, true, false)
                } else if (order!!.order_action_id == "4") {
                    createCopy("Duplicate Updated Order", true, true, true, false)
                } else {
                    onBackPressed()
                }
            } else {
                onBackPressed()
            }
        }
    }

    /* Send order Ends*/
    fun createCopy(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean, isFromCreateBillPrint: Boolean) {
        if (isFromCreateBillPrint) {
            createBillPrintCopy(title, kitchenCopy, goBack, updateOrder)
        } else {
            printBill(title, kitchenCopy, goBack, updateOrder)
        }
    }

    private fun createBillPrintCopy(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean) {
        try {
            if (defaultPrinter != null && defaultPrinter!!.printer_model_name != null) {
                if (kitchenCopy) {
                    prepLocationSenderAsync(title, updateOrder) {
                        if (goBack) {
                            onBackPressed()
                        }
                        null
                    }
                } else {
                    orderItemsPrintBlockAsync("") {
                        if (goBack) {
                            onBackPressed()
                        }
                        null
                    }

                }
            } else {
                //show no default printer assigned error message
                showToastInPostExecute(false)
                if (goBack) {
                    onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun printBill(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean) {
        try {
            if (defaultPrinter != null && defaultPrinter!!.printer_model_name != null) {
                if (kitchenCopy) {
                    prepLocationSenderAsync(title, updateOrder) {
                        if (goBack) {
                            if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1 || !Validators.isNullOrEmpty(
                                    title
                                )
                            ) {
                                onBackPressed()
                            }
                        }
                        null
                    }
                } else {
                    orderItemsPrintBlockAsync("") {
                        if (goBack) {
                            if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1 || !Validators.isNullOrEmpty(
                                    title
                                )
                            ) {
                                onBackPressed()
                            }
                        }
                        null
                    }
                }
            } else {
                //show no default printer assigned error message
                showToastInPostExecute(false)
                if (goBack) {
                    if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1 || !Validators.isNullOrEmpty(
                            title
                        )
                    ) {
                        onBackPressed()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
