package com.ixdavel.mobile.ui.new_order

import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderButton
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.showCustomToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {
    private val orderButtons = ArrayList<OrderButton>()
    private var order: Order? = null
    lateinit var clProductTotal: ConstraintLayout
    private var lastClickTime: Long = 0
    var selectedSplit: OrderSplit? = null
    private var shouldOpenSplitScreen = false
    @JvmField var voucherPaymentDone = true
    @JvmField var voucherPaymentDoneAmount = 0f
    private var isBackPressed = false
    private var myApp: MyApp = MyApp.ourInstance
    @JvmField var cartSubTotal = 0f
    @JvmField var cartDiscount = 0f
    @JvmField var cartGratuity = 0f
    @JvmField var cartGrandTotal = 0f
    @JvmField var cartServiceCharge = 0f
    @JvmField var canEditOrder = false
    val objects = ArrayList<Any>()
    private val orderItems = ArrayList<OrderItem>()

    private fun openPayBillScreen() {
        // A back press is flagged when the order has no split type or the split screen is not
        // requested.
        if (Validators.isNullOrEmpty(order!!.split_type) || !shouldOpenSplitScreen) isBackPressed =
            true
    }

    private fun updateViews() {
        try {
            var customerDetails: StringBuilder
            if (order != null && order!!.customer != null) {
                val customer = order!!.customer
                customerDetails = StringBuilder()
                customerDetails.append(customer!!.name)
                if (!Validators.isNullOrEmpty(customer.mobile)) {
                    customerDetails.append("\n")
                    customerDetails.append(customer.mobile)
                }
                if (!Validators.isNullOrEmpty(customer.email)) {
                    customerDetails.append("\n")
                    customerDetails.append(customer.email)
                }
                // Address line: house number, street, city and postcode, comma separated
                if (order!!.order_type_id == "3") {
                    customerDetails.append("\n")
                    val line1 = StringBuilder()
                    if (!Validators.isNullOrEmpty(customer.house_no)) {
                        line1.append(customer.house_no)
                    }
                    if (!Validators.isNullOrEmpty(customer.street)) {
                        if (line1.length > 0) line1.append(", ")
                        line1.append(customer.street)
                    }
                    if (!Validators.isNullOrEmpty(customer.city)) {
                        if (line1.length > 0) line1.append(", ")
                        line1.append(customer.city)
                    }
                    if (!Validators.isNullOrEmpty(customer.postcode)) {
                        if (line1.length > 0) line1.append(", ")
                        line1.append(customer.postcode)
                    }
                    customerDetails.append(line1.toString())
                }
                // Table lines are added only when the customer has a selected table.
                if (customer.selectedTable != null) {
                    customerDetails.append("\n")
                    customerDetails.append("Table No: ")
                    customerDetails.append(customer.selectedTable!!.number)
                    customerDetails.append("\n")
                    customerDetails.append("No of guests: ")
                    customerDetails.append(customer.no_guest)
                }
                // The bottom bar is rebuilt only when a customer is attached to the order.
                initOrderBottombar()
                initOrderSidebar()
            }
            if (!Validators.isNullOrEmpty(order!!.order_type)) {
                order!!.order_type.equals("dine in", ignoreCase = true)
            }
            if (MyApp.userPermission != null) {
                MyApp.userPermission!!.order_option!!.actions.list
            }
            initOrderSidebar()
            setCheckoutButtons()
            setCartValues()
            initOrderSidebarAction()
            setUpPaymentMethods()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun setCartValues() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                cartSubTotal = getOrder()!!.sub_total
                cartDiscount = getOrder()!!.discount
                cartGratuity = getOrder()!!.gratuity
                // Grand total is sub total + gratuity + service charge + delivery charge -
                // discount, minus the voucher amount only when voucherPaymentDone is set and the
                // amount is above zero. For example, 20 + 2 + 1 + 3 - 4 = 22, and a 5 voucher
                // makes it 17.
                cartGrandTotal = if (voucherPaymentDone && voucherPaymentDoneAmount > 0) {
                    cartSubTotal + cartGratuity + cartServiceCharge + getOrder()!!.delivery_charge - cartDiscount - voucherPaymentDoneAmount
                } else {
                    cartSubTotal + cartGratuity + cartServiceCharge + getOrder()!!.delivery_charge - cartDiscount
                }
                cartServiceCharge = getOrder()!!.service_charge
                val orderItemCount = getAppDatabase().orderItemDao().countByOrderId(_order_id)
                // View changes must run on the main thread, so the count and totals are passed
                // back from the IO coroutine.
                withContext(Dispatchers.Main) {
                    setCartValuesOnMain(this@NewOrder, orderItemCount)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun setCheckoutButtons() {
        try {
            if (isNetworkConnected(myApp)) {
                // Merchant "2" is always requested, and "9" and "10" are added only when the
                // business has merchant_service.
                val merchant_ids = java.util.ArrayList<String>()
                merchant_ids.add("2")
                if (selectedBusiness.merchant_service) {
                    merchant_ids.add("9")
                    merchant_ids.add("10")
                }
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val paymentMethods =
                            getAppDatabase().paymentMethodDao().list(merchant_ids)
                        getAppDatabase().paymentMethodDao().view("1")
                        CommonFunctions.functionThatDelay(100)
                        withContext(Dispatchers.Main) {
                            setCheckoutButtonsOnMain(this@NewOrder, paymentMethods)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } else {
                // Offline, no payment methods are loaded. The total panel is hidden without
                // pay-bill permission, when the total is 0 or less, or when orderPaymentStatus
                // returns 1.
                runOnUiThread {
                    if (MyApp.userPermission == null ||
                        !MyApp.userPermission!!.pay_bill!!.actions.list || order!!.total <= 0 ||
                        CommonFunctions.orderPaymentStatus(
                            order!!.total,
                            order!!.total_paid
                        ) == 1
                    ) {
                        clProductTotal.visibility = View.GONE
                    } else {
                        clProductTotal.visibility = View.VISIBLE
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun editProduct(position: Int, action: String?, data: Any?) {
        try {
            // On a person split, a user with modify permission cannot change items unless
            // canEditOrder is set.
            if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals(
                    "person",
                    ignoreCase = true
                ) &&
                MyApp.userPermission != null && MyApp.userPermission!!.modify!!.actions.list && !canEditOrder
            ) {
                return
            }
            // If data is not an OrderItem, this throws, the outer catch logs it, and nothing
            // changes.
            val orderItem = data as OrderItem
            Log.e("actionactionaction", "action $action orderItem $orderItem")
            if (action == null || action.equals("view", ignoreCase = true)) {
                if (selectedSplit != null) {
                    if (selectedSplit != null) {
                        // While a split is selected, only items of that split can be opened, and
                        // only if nothing has been paid against it yet.
                        if (orderItem._order_split_id == selectedSplit!!._id) {
                        } else {
                            showCustomToast(this, "Cannot change in paid split group")
                            return
                        }
                        if (selectedSplit?.paid_amount != 0.0f) {
                            showCustomToast(this, "Cannot change in paid split group")
                            return
                        }
                    }
                }
                val mClickTime = SystemClock.elapsedRealtime()
                // The edit dialog opens only if more than MIN_CLICK_INTERVAL ms have passed since
                // the last accepted tap. elapsedRealtime keeps counting when the wall clock is
                // changed.
                if (mClickTime - lastClickTime > MIN_CLICK_INTERVAL) {
                    lastClickTime = mClickTime
                    try {
                        openEditProductDialog(orderItem)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } else if (action != null) {
                val orderItems = ArrayList<OrderItem>()
                orderItems.add(orderItem)
                // The side item is saved first, then the order is updated, and only then is it
                // reloaded, so the reload sees both writes.
                addOrUpdateOrderSideItemAsyncTask(orderItems, action) {
                    updateOrderAsyncTask { callAndUpdateOrder() }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initOrderBottombar() {
        try {
            // Cleared first so repeated refreshes do not stack duplicate buttons.
            orderButtons.clear()
            // Cancel is offered with cancel permission when nothing has been paid, or when there
            // is extra permission to cancel after payment.
            if (MyApp.userPermission != null && MyApp.userPermission!!.cancel_order!!.actions.list &&
                (order!!.total_paid > 0 && MyApp.userPermission!!.cancel_order_after_payment!!.actions.list ||
                        order!!.total_paid == 0f)
            ) {
                orderButtons.add(OrderButton("Cancel order", "cancel_order"))
            }
            if (MyApp.userPermission != null && MyApp.userPermission!!.delete_order!!.actions.list &&
                (order!!.total_paid > 0 || order!!.total_paid == 0f)
            ) {
                orderButtons.add(OrderButton("Delete order", "delete_order"))
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun updateEditOrderItems(isEdit: Boolean) {
        try {
            // Only OrderItem entries get shouldEdit set, and other row types are left as they are.
            if (objects.size > 0) {
                for (i in objects.indices) if (objects[i] is OrderItem) (objects[i] as OrderItem).shouldEdit =
                    isEdit
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    @JvmField var _order_id = 0
    fun lockTable(order: Order, selectedTable: Table?, isLock: Boolean) {
        try {
            // Table locking applies only to order_type_id "1".
            if (order.order_type_id != "1") return
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // runBlocking and join hold this IO coroutine until the lock request finishes,
                    // so its failures reach the catch below.
                    runBlocking {
                        var call: Job? = null

                        // A selected table overrides the order's own table number. Grouping is
                        // flagged only for a selected table with group_id above 0, and a null
                        // group_id counts as 0.
                        call = CommonFunctions.lockTable(
                            this@NewOrder,
                            "1",
                            if (selectedTable != null) selectedTable.number else order!!.table_number,
                            order!!.table_number,
                            selectedTable != null && selectedTable.group_id ?: 0 > 0,
                            if (selectedTable != null) selectedTable.group_id else null,
                            if (!Validators.isNullOrEmpty(order!!.table_numbers)) order!!.table_numbers else"",
                            isLock,
                            false
                        )
                        call!!.join()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private val MIN_CLICK_INTERVAL: Long
}
