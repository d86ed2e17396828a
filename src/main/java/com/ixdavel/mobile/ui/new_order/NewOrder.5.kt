package com.ixdavel.mobile.ui.new_order

import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.openTableSelectionDialog
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewOrder : AppCompatActivity() {
    private var myApp = MyApp.ourInstance

    private var lookupSetting: SiteSetting? = null
    private var sendOrderMainSetting: SiteSetting? = null
    private var sendOrderUpdateMainSetting: SiteSetting? = null
    private var sendDupOrderMainSetting: SiteSetting? = null
    private var sendDupOrderUpdateMainSetting: SiteSetting? = null
    private var sendOrderActionSetting: SiteSetting? = null
    private var printBillMainSetting: SiteSetting? = null
    private var gratuityMainSetting: SiteSetting? = null
    private var addonThemeSetting: SiteSetting? = null
    private var payBillActionModeSetting: SiteSetting? = null
    private var printAllMainSetting: SiteSetting? = null

    private var partialPaymentPrint: SiteSetting? = null

    private var tableOrOrderIdSetting: SiteSetting? = null
    private var serviceChargeTypeSetting: SiteSetting? = null
    private var serviceChargeSetting: SiteSetting? = null

    internal var ticketHeaderSetting: SiteSetting? = null

    private var auto_delivery_time_slot: SiteSetting? = null

    private lateinit var tvLookup: TextView

    internal lateinit var etPostcode: EditText

    // 0 = left, 1 = center, 2 = right
    internal var headerAlignment: Int = 0

    private var footerOrderTypeSetting: SiteSetting? = null

    internal var buzzerSetting: SiteSetting? = null

    internal var canEditOrder = false

    internal var displayDiscount: SiteSetting? = null

    private var order: Order? = null

    private var order_id: String? = null

    internal var _order_id: Int = 0

    internal var payBillActionSetting: SiteSetting? = null

    internal var progressBarDialog: AlertDialog? = null

    internal var footerA: String? = null

    internal var footerB: String? = null

    internal var footerHeading: String? = null

    internal var deliveryChargeTypeOption: SiteSetting? = null

    internal var serviceChargeAutoMode: Boolean = true

    internal var dateTimeModeInPrint: String? = null

    internal var printTotalInPrint: Boolean = true

    private var orderCompleteAuto: Boolean = false

    private var serviceChargeVisible: Boolean = false

    private var serviceChargeEnabled: Boolean = false

    internal val settingsMap: HashMap<String, String> = HashMap()
    /**
     * Reads every site setting this screen uses into fields, picks the pay-bill action and footer
     * by order type, and attaches the postcode lookup handler. Run it only after tvLookup is set
     * and order is loaded. Any exception is printed and swallowed, so a failure part way leaves
     * the later fields at their defaults and the lookup handler unattached.
     */
    private fun loadSettings() {
        try {
            auto_delivery_time_slot = myApp.findSetting("auto_delivery_time_slot")

            partialPaymentPrint = myApp.findSetting("partial_payment_print")
            gratuityMainSetting = myApp.findSetting("gratuity")
            addonThemeSetting = myApp.findSetting("addon_theme")

            printAllMainSetting = myApp.findSetting("is_printall")
            printBillMainSetting = myApp.findSetting("is_printbill")
            buzzerSetting = myApp.findSetting("open_cash_drawer_after_send_to_kitchen")
            sendOrderMainSetting = myApp.findSetting("is_sendorder")
            sendOrderUpdateMainSetting = myApp.findSetting("is_sendorderupdate")
            sendDupOrderMainSetting = myApp.findSetting("is_sendduplicateorder")
            sendDupOrderUpdateMainSetting = myApp.findSetting("is_sendorderupdate")

            lookupSetting = myApp.findSetting("postcode_lookup_visible")

            sendOrderActionSetting = myApp.findSetting("send_order_action")

            if (lookupSetting != null && lookupSetting!!.value.equals("yes", true)) {
                tvLookup.visibility = View.VISIBLE
            } else {
                tvLookup.visibility = View.GONE
            }

            // Order type ids map to setting keys: "2" uses the pickup keys, "3" delivery and "5"
            // waiting. With no order yet, only pay_bill_action is read and no footer setting is
            // loaded.
            if (order == null) {
                payBillActionSetting = myApp.findSetting("pay_bill_action")
            } else if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                    "2"
                )
            ) {
                payBillActionSetting = myApp.findSetting("pickup_pay_bill_action")
                footerOrderTypeSetting = myApp.findSetting("footer_takeaway")
            } else if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                    "3"
                )
            ) {
                payBillActionSetting = myApp.findSetting("delivery_pay_bill_action")
                footerOrderTypeSetting = myApp.findSetting("footer_delivery")
            } else if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                    "5"
                )
            ) {
                payBillActionSetting = myApp.findSetting("waiting_pay_bill_action")
                footerOrderTypeSetting = myApp.findSetting("footer_waiting")
            } else {
                // Any other type, including a null or empty id, uses the general pay_bill_action.
                // Only "1" also gets a footer, so for other types footerHeading stays null.
                payBillActionSetting = myApp.findSetting("pay_bill_action")
                if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                        "1"
                    )
                ) {
                    footerOrderTypeSetting = myApp.findSetting("footer_dinein")
                }
            }

            payBillActionModeSetting = myApp.findSetting("pay_bill_action_type")

            val totalVisibilitySetting = myApp.findSetting("kitchen_total_visible")

            val footerASetting = myApp.findSetting("footer_a")

            val footerBSetting = myApp.findSetting("footer_b")

            val orderDateTimeSetting = myApp.findSetting("date_time_in_receipt_printing")

            tableOrOrderIdSetting = myApp.findSetting("use_table_number_or_order_number")

            val serviceChargeEnableSetting = myApp.findSetting("is_service_charge")

            serviceChargeSetting = myApp.findSetting("service_charge")

            val serviceChargeOptionSetting = myApp.findSetting("service_charge_type_option")

            serviceChargeTypeSetting = myApp.findSetting("service_charge_type")

            deliveryChargeTypeOption = myApp.findSetting("delivery_charge_type_option")

            displayDiscount = myApp.findSetting("display_discount_setting")

            val ticketHeaderTypeSetting = myApp.findSetting("ticket_header_type")
            // Compared case-sensitively: only exact "right" or "center" change the alignment. Any
            // other value, or no setting, keeps 0 (left).
            if (ticketHeaderTypeSetting != null && ticketHeaderTypeSetting.value.equals(
                    "right"
                )
            ) {
                headerAlignment = 2
            }
            if (ticketHeaderTypeSetting != null && ticketHeaderTypeSetting.value.equals(
                    "center"
                )
            ) {
                headerAlignment = 1
            }

            ticketHeaderSetting = myApp.findSetting("ticket_header")

            // Enabled by "true" in any case or "1". Visibility always follows enabled here.
            if (serviceChargeEnableSetting != null && (serviceChargeEnableSetting.value.equals(
                    "true", true
                ) || serviceChargeEnableSetting.value.equals("1", true))
            ) {
                serviceChargeEnabled = true
                serviceChargeVisible = true
            }

            // Manual mode counts only when the service charge is enabled. Otherwise
            // serviceChargeAutoMode stays true.
            if (serviceChargeEnabled && serviceChargeOptionSetting != null && serviceChargeOptionSetting.value.equals(
                    "manual", true
                )
            ) {
                serviceChargeAutoMode = false
            }

            val paidPaymentSetting = myApp.findSetting("paid_payment_title")

            val unpaidPaymentSetting = myApp.findSetting("unpaid_payment_title")

            val partialPaymentSetting = myApp.findSetting("partial_payment_title")

            val cardPaymentSetting = myApp.findSetting("card_payment_type")

            val cashPaymentSetting = myApp.findSetting("cash_payment_type")


            // A key is put in settingsMap only when its setting exists, so readers must handle
            // missing keys. A present setting with a null value is stored as toNonNullString
            // returns it.
            if (paidPaymentSetting != null) {
                settingsMap["paid_payment_title"] =
                    toNonNullString(paidPaymentSetting.value)
            }

            if (unpaidPaymentSetting != null) {
                settingsMap["unpaid_payment_title"] =
                    toNonNullString(unpaidPaymentSetting.value)
            }

            if (partialPaymentSetting != null) {
                settingsMap["partial_payment_title"] =
                    toNonNullString(partialPaymentSetting.value)
            }

            if (cardPaymentSetting != null) {
                settingsMap["card_payment_type"] =
                    toNonNullString(cardPaymentSetting.value)
            }

            if (cashPaymentSetting != null) {
                settingsMap["cash_payment_type"] =
                    toNonNullString(cashPaymentSetting.value)
            }

            if (footerASetting != null) {
                footerA = footerASetting.value
            }

            if (footerBSetting != null) {
                footerB = footerBSetting.value
            }

            if (footerOrderTypeSetting != null) {
                footerHeading = footerOrderTypeSetting!!.value
            }

            if (orderDateTimeSetting != null) {
                dateTimeModeInPrint = orderDateTimeSetting.value
            }

            // The total is hidden for "no" or "false" in any case, or exactly "0". Any other
            // value, or a missing setting, keeps it printed.
            if (totalVisibilitySetting != null && (
                        totalVisibilitySetting.value.equals(
                            "no", true
                        ) || totalVisibilitySetting.value.equals(
                            "false", true
                        ) || totalVisibilitySetting.value.equals("0", false)
                        )
            ) {
                printTotalInPrint = false
            }


            val orderCompleteMode = myApp.findSetting("order_complete_mode")

            // Auto completion is on for "auto" or "yes" in any case, or exactly "1".
            if (orderCompleteMode != null && !Validators.isNullOrEmpty(orderCompleteMode.value) && (orderCompleteMode.value.equals(
                    "auto", true
                ) || orderCompleteMode.value.equals(
                    "1", false
                ) || orderCompleteMode.value.equals("yes", true))
            ) {
                orderCompleteAuto = true
            }

            tvLookup.setOnClickListener(View.OnClickListener {

                // Disabled before validation, so taps repeated within a second are ignored even
                // when the postcode is empty.
                disableForOneSecond(it)

                if (Validators.isNullOrEmpty(etPostcode.text.toString())) {
                    etPostcode.error = "Please enter postcode"
                    etPostcode.requestFocus()
                    return@OnClickListener
                }

                // Shown before the search and dismissed only from the search callback.
                progressBarDialog?.show()

                searchPostcode(
                    etPostcode.text.toString()
                ) {
                    progressBarDialog?.dismiss()
                }
            })

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private var lastClickTime: Long = 0
    /**
     * With 0, a tap is dropped only when elapsedRealtime reads the same millisecond as the last
     * accepted tap. elapsedRealtime is monotonic, so wall-clock changes cannot block or release
     * taps.
     */
    private val MIN_CLICK_INTERVAL: Long = 0

    /**
     * With no order yet, a product tap only opens table selection, and the tapped product is not
     * carried into the new order. A null table choice does nothing.
     */
    private fun onProductItemClicked(product: Product) {

        try {

            if (order == null ) {
                val currentTime: Long = SystemClock.elapsedRealtime()
                if (currentTime - lastClickTime <= MIN_CLICK_INTERVAL) {
                    return
                }
                lastClickTime = currentTime

                try {
                    openTableSelectionDialog(this, myApp, lifecycleScope, true, this) { table ->
                        if (table != null) {
                            createOrderOffline(true, table)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return
            }

            // A new item always starts at quantity 1. For example, a selected_price of 4.50 gives
            // sub_total 4.50, and a total of 4.50 when the addon and ingredient prices are zero.
            val orderItem = OrderItem()
            orderItem._order_id = _order_id
            orderItem.order_id = order_id
            orderItem.product_name = product.name
            orderItem.product_short_name = product.short_name
            orderItem.product_id = product.id
            orderItem.quantity = 1
            orderItem.price = product.selected_price
            orderItem.sub_total =
                orderItem.quantity * orderItem.price
            orderItem.total =
                orderItem.sub_total + orderItem.addons_price + orderItem.ingredients_price

            val preferences = this.getMyPreferences()
            val loggedInUser = preferences.loggedInUser

            // Stays null when no user is logged in.
            orderItem.updater_id = loggedInUser?.id
            openProductEdit(product, orderItem)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The addon check runs before the modify check, so a product with both auto_addon and
     * auto_modify opens the dialog through the addon rule. When neither rule applies, the item is
     * added directly without a dialog.
     */
    private fun openProductEdit(product: Product, orderItemT: OrderItem) {
        try {

            if (product.auto_addon && product.total_addons > 0 && MyApp.userPermission != null && MyApp.userPermission!!.addons!!.actions.list) {
                openEditProductDialog(orderItemT)
                return
            }
            if (product.auto_modify && MyApp.userPermission != null && MyApp.userPermission!!.modify!!.actions.list && product.product_ingredients.isNotEmpty()) {
                openEditProductDialog(orderItemT)
                return
            }

            addOrDeleteItemReceiver(orderItemT)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    fun localCallNextMethod() {

    }
    /**
     * Runs on the IO dispatcher. Nothing is saved when the current order fails isValidToPlaceOrder
     * or canEditOrder is false. A null orderItem passes the checks and then does nothing.
     */
    private fun addOrDeleteItemReceiver(orderItem: OrderItem? = null) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (this@NewOrder.getOrder() != null && !this@NewOrder.isValidToPlaceOrder()) {
                return@launch
            }

            if (!canEditOrder) {
                return@launch
            }
            if (orderItem != null) {

                // The order's action id is cleared each time an item is saved.
                val order1 = this@NewOrder.getOrder()!!

                order1.order_action_id = null

                this@NewOrder.addOrUpdateOrderItemAsyncTask(orderItem) {
                    localCallNextMethod()
                }

            }
        }
    }
}
