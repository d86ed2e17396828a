package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.OrderOptionMenuAdapter
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.DELIVERY
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {
    private lateinit var rbDelivery: RadioButton
    private var etFirstName: MaterialAutoCompleteTextView? = null
    private lateinit var etMobile: EditText
    private lateinit var etHouseNo: EditText
    internal lateinit var etPostcode: EditText
    internal lateinit var etStreet: EditText
    val menuObjects: ArrayList<Any> = ArrayList()
    private val orderItems: ArrayList<OrderItem> = ArrayList()

    var isConvertOrder: Boolean = false

    var order: Order? = null
    var searchedPostcode: Postcode? = null
    var selectedCustomer: Customer? = null
    var orderTypeModel: OrderType? = null
    private var orderType: String? = null
    var distance = 0f

    private fun createOrderOffline(
        isDineOrder: Boolean,
        table: Table?,
        selectedOrderTypeForConvertOrder: String?
    ) {
        try {
            // Conversion runs only when an order is already loaded and the target type is delivery
            // or collection. Every other call, including a dine-in target, creates a new order in
            // the else branch.
            if (this.order != null && (selectedOrderTypeForConvertOrder == DELIVERY || selectedOrderTypeForConvertOrder == COLLECTION)) {
                isConvertOrder = true
                orderType = if (rbDelivery.isChecked) {
                    DELIVERY
                } else {
                    COLLECTION
                }
                orderTypeModel = OrderType(
                    orderType,
                    if (orderType == "3") "Delivery" else "Collection"
                )
                order!!.order_type = orderType
                // Type and type id both hold the same code here, as in the new-order branch.
                order!!.order_type_id = orderType
                order!!.table_number = ""

                // A selected customer is reused and edited in place, so these values also change
                // the object held in selectedCustomer.
                val customer = selectedCustomer ?: Customer()
                customer.name = etFirstName!!.text.toString()
                customer.mobile = etMobile.text.toString()

                // Address fields are only written for delivery. For collection, any earlier
                // address on a reused customer is left unchanged.
                if (rbDelivery.isChecked) {
                    customer.distance = MyApp.df.format(distance)
                    customer.house_no = etHouseNo.text.toString()
                    customer.postcode = etPostcode.text.toString()
                    customer.street = etStreet.text.toString()
                    searchedPostcode?.let {
                        customer.state = it.dependent_locality
                    }
                    customer.country = "United Kingdom"
                }

                order!!._customer_id = customer._id
                order!!.customer_id = customer.id
                order!!.customer_name = customer.name
                // This needs order.customer to be non-null. Otherwise the exception ends in the
                // catch below, so nothing is saved and the conversion never runs.
                order!!.customer!!.distance = customer.distance
                order!!.updated_at =
                    CommonFunctions.convertMsToDesiredFormat(
                        System.currentTimeMillis(),
                        PHP_DATE_TIME_FORMAT_ZULU
                    )
                selectedCustomer = customer

                // The conversion UI starts only after the database update has finished.
                lifecycleScope.launch(Dispatchers.IO) {
                    appDatabase.orderDao().update(order)
                    withContext(Dispatchers.Main) {
                        convertOrderOnMainThread(selectedOrderTypeForConvertOrder)
                    }
                }
            } else {
                if (isDineOrder) {
                    orderType = DINE_IN
                    orderTypeModel = OrderType(DINE_IN, "Dine In")
                } else {
                    orderType = if (rbDelivery.isChecked) "3" else "2"
                    orderTypeModel = OrderType(
                        orderType,
                        if (orderType == "3") "Delivery" else "Collection"
                    )
                }
                val activity = this
                CommonFunctions.hideKeyboard(activity, etPostcode)

                val order = Order()
                // Table details are only set when a table is passed; the guest count starts at
                // "1".
                table?.let {
                    order.no_guest = "1"
                    order.table_id = it.id
                    order.table_number = it.number
                }

                val customer = selectedCustomer ?: Customer()

                customer.name = etFirstName!!.text.toString()
                customer.mobile = etMobile.text.toString()
                // The house number is stored for collection too; the delivery block sets it again.
                customer.house_no = etHouseNo.text.toString()

                if (rbDelivery.isChecked) {
                    customer.distance = MyApp.df.format(distance)
                    customer.house_no = etHouseNo.text.toString()
                    customer.postcode = etPostcode.text.toString()
                    customer.street = etStreet.text.toString()
                    searchedPostcode?.let {
                        customer.state = it.dependent_locality
                    }
                    customer.country = "United Kingdom"
                }

                if (myPreferences.remoteDeviceEnableStatus) {
                    order.print_id = 1
                } else {
                    order.print_id = 0
                }

                order.customer_id = customer.id
                order.customer = customer
                order.updater_id = myPreferences.loggedInUser?.id
                order.order_status_id = "1"
                order.order_status = "Taking Order"
                order.order_type = this.orderTypeModel?.type
                order.order_type_id = this.orderTypeModel?.id
                order.order_items = arrayListOf()
                order.device_id = myPreferences.registeredDevice?.id
                // Each timestamp reads the clock separately, so the three values can differ
                // slightly.
                order.created_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
                order.updated_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
                order.delivery_date = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )

                // The customer is saved first because the order row needs the customer's row id.
                // An _id above 0 means the customer is already stored.
                lifecycleScope.launch(Dispatchers.IO) {
                    selectedCustomer = customer
                    if (customer._id > 0) {
                        appDatabase.customerDao().update(customer)
                    } else {
                        customer._id = appDatabase.customerDao().insert(customer).toInt()
                    }
                    order._customer_id = customer._id
                    order.customer_name = customer.name
                    // Seconds, business id and device id are joined with no separator. For
                    // example, 1700000000, 12 and 5 give "1700000000125". A null device id adds
                    // the text "null".
                    order.unique_id =
                        "${System.currentTimeMillis() / 1000}${myPreferences.businessId}${myPreferences.registeredDevice?.id}"
                    order._id = appDatabase.orderDao().insert(order).toInt()
                    _order_id = order._id
                    // The order and _order_id are set on the IO thread before
                    // showOrderOnMainThread runs.
                    this@NewOrder.order = order

                    withContext(Dispatchers.Main) {
                        showOrderOnMainThread()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addOrUpdateOrderSideItemAsyncTask(
        orderItems: ArrayList<OrderItem>,
        action: String,
        nextMethod: () -> Unit
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            addOrUpdateOrderSideItem(orderItems, this@NewOrder, action, nextMethod)
        }
    }

    fun onExitButtonClick(view: View) {
        onBackPressed()
    }

    fun onCheckoutClick(view: View) {
        disableForOneSecond(view)
        // A zero total does nothing, so an empty cart never opens checkout.
        if (cartGrandTotal > 0) {
            openCartCheckoutDialog()
        }
    }

    var cartGrandTotal = 0f

    fun onOptionClick(view: View) {
        val customDialog = Dialog(this, R.style.RightToLeftDialogStyle)
        customDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        customDialog.setContentView(R.layout.dialog_options_menu)
        customDialog.setCancelable(true)

        val rvOptionMenu = customDialog.findViewById<RecyclerView>(R.id.rvOptionMenu)
        val ivCloseOption = customDialog.findViewById<ImageView>(R.id.ivCloseOption)
        val tvCancel = customDialog.findViewById<TextView>(R.id.tvCancel)

        val adapter = OrderOptionMenuAdapter(menuObjects, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                // The dialog closes after any item action.
                manageItemActionsClick(data)
                customDialog.dismiss()
            }

        })
        rvOptionMenu?.layoutManager = GridLayoutManager(this, 2)
        rvOptionMenu.adapter = adapter

        // Closing only dismisses the menu; the order is left as it is.
        ivCloseOption.setOnClickListener { view: View ->
            disableForOneSecond(view)
            customDialog.dismiss()
        }
        tvCancel.setOnClickListener { view: View ->
            disableForOneSecond(view)
            openConfirmationDialog(customDialog)
        }
        customDialog.show()
    }

    var _order_id: Int = 0

    private fun openConfirmationDialog(customDialog: Dialog) {
        // Cancelling needs two confirmations, then a password. Declining at either step does
        // nothing and leaves the options dialog open, and that dialog is passed on so
        // cancelOrderWithPassword can close it.
        openConfirmationWithCallbackDialog("Cancel order", "Are you sure you want to cancel this order?", "Cancel", "Confirm", onPositiveEvent = {
            openConfirmationWithCallbackDialog("Please enter password", "Please enter password to cancel this order", "Cancel", "Confirm", true, onPositiveEvent = {
                cancelOrderWithPassword(it, customDialog)
            }, onNegativeEvent = {
            })
        }, onNegativeEvent = {

        })

    }
}
