package com.ixdavel.mobile.ui.new_order

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.model.CustomMenuItem
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.DELIVERY
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.WAITING
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.openTableSelectionDialog
import com.ixdavel.mobile.utils.toNonNullString
import com.ixdavel.mobile.utils.Validators
import com.google.android.material.textfield.MaterialAutoCompleteTextView

class NewOrder : AppCompatActivity() {

  private lateinit var rbDineIn: RadioButton
  private lateinit var rbDelivery: RadioButton
  private lateinit var rbTakeaway: RadioButton
  lateinit var groupDelivery: Group
  var canEditOrder: Boolean = false
  private var serviceChargeEnabled = false
  private var voucherPaymentsEnabled = false
  var cartGrandTotal = 0.0f
  private var lastCheckedButton = -1
  private var gratuityEnabled = false
  private val orderOptionsMenu = ArrayList<CustomMenuItem>()
  private val menuObjects = ArrayList<Any>()
  val customers: ArrayList<Customer> = ArrayList()
  var serviceChargeAutoMode: Boolean = false
  private var gratuityMainSetting: SiteSetting? = null
  lateinit var etPostcode: EditText
  private lateinit var etMobile: EditText
  private var etFirstName: MaterialAutoCompleteTextView? = null

  var clStore: ConstraintLayout? = null
  var clDelivery: ConstraintLayout? = null
  var clSearch: ConstraintLayout? = null
  var clBottomLayout: ConstraintLayout? = null
  var clCategoryTitle: ConstraintLayout? = null

  var orderTypeModel: OrderType? = null
  private var order: Order? = null

  private fun initOrderSidebar() {
    orderOptionsMenu.clear()

    if (MyApp.userPermission != null && MyApp.userPermission!!.misc?.actions != null &&
            MyApp.userPermission!!.misc!!.actions.list && canEditOrder)
      orderOptionsMenu.add(
        CustomMenuItem(
          "MISC ITEM", "misc_item", R.drawable.icon_package
        )
      )

    if (MyApp.userPermission != null && MyApp.userPermission!!.customer_info?.actions != null &&
      MyApp.userPermission!!.customer_info!!.actions.list) {
      orderOptionsMenu.add(CustomMenuItem("CUSTOMER INFO", "customer_info", R.drawable.icon_customer))
    }


    // The manual service charge entry appears only when the charge is on but not in auto mode, the
    // order is editable, and the order has no split type (a null order also counts as unsplit).
    if (serviceChargeEnabled && !serviceChargeAutoMode && canEditOrder && order?.split_type.toNonNullString() == "") {
      orderOptionsMenu.add(CustomMenuItem("SERVICE CHARGE", "service_charge", R.drawable.icon_service_charge))
    }

    if (voucherPaymentsEnabled && canEditOrder)
      orderOptionsMenu.add(CustomMenuItem("REDEEM VOUCHER", "voucher", R.drawable.icon_voucher))

    // The gratuity setting counts as on for "true" or "1", in any letter case.
    if (gratuityMainSetting != null && (gratuityMainSetting!!.value.equals("true", ignoreCase = true) ||
              gratuityMainSetting!!.value.equals("1", ignoreCase = true))) {
      if (MyApp.userPermission != null && MyApp.userPermission!!.gratutity!!.actions.list && gratuityEnabled && canEditOrder) {
        orderOptionsMenu.add(CustomMenuItem("TIPS", "tips", R.drawable.icon_currency_black))
      }
    }

    if (orderTypeModel != null && orderTypeModel!!.id == DINE_IN) {
    }

    // menuObjects is rebuilt from scratch on every call, so it always mirrors orderOptionsMenu.
    menuObjects.clear()
    menuObjects.addAll(orderOptionsMenu)

  }

  fun onStoreClick(view: View) {
    // Switching to store clears the remembered confirmation, so a later delivery or takeaway click
    // asks again.
    lastCheckedButton = -1
    // An existing order that is not dine-in needs confirmation. Confirming leads to table
    // selection and creates a dine-in order for the chosen table.
    val isAskChangeOrder = order?.order_type_id.toNonNullString() != DINE_IN
    if (order != null && isAskChangeOrder) {
      openConfirmationWithCallbackDialog(
        this,
        "Change Order Type",
        "Please confirm you want to change the order type to \u2018${if (view.id == R.id.rbDelivery) "delivery" else "Takeaway"}\u2019. ",
        neutralText = "Cancel",
        positiveText = "Confirm", false,false,
        onPositiveCallback = {
          openTableSelectionDialog(
            this,
            myApp,
            lifecycleScope,
            true,
            this
          ) { table ->
            createOrderOffline(isDineOrder = true, table = table)
          }
        },
        onNegativeCallback = {
          changeOrderTypeWhenChange()
        }
      )
    } else {
      clStore?.visibility = View.VISIBLE
      clDelivery?.visibility = View.GONE
      clSearch?.visibility = View.VISIBLE
      // The bottom bar is shown only when the cart holds a positive total.
      if (cartGrandTotal > 0)
        clBottomLayout?.visibility = View.VISIBLE
      else
        clBottomLayout?.visibility = View.GONE
      clCategoryTitle?.visibility = View.VISIBLE
      // Clears a name error left over from an earlier save attempt on the customer form.
      etFirstName!!.error = null
    }
  }

  /**
   * Puts the radio selection back to match the saved order's type after a cancelled change.
   * COLLECTION and WAITING both map to takeaway. An empty or unrecognised type leaves the radios
   * unchanged.
   */
  fun changeOrderTypeWhenChange() {
    var radioButtonToCheck: RadioButton? = null
    if (order?.order_type_id.toNonNullString() != "") {
      when (order?.order_type_id.toNonNullString()) {
        DINE_IN -> {
          radioButtonToCheck = rbDineIn
          radioButtonToCheck.isChecked = true
        }
        DELIVERY -> {
          radioButtonToCheck = rbDelivery
          radioButtonToCheck.isChecked = true
        }
        COLLECTION, WAITING -> {
          radioButtonToCheck = rbTakeaway
          radioButtonToCheck.isChecked = true
        }
      }
    }
  }


  fun onDeliveryClick(view: View) {
    var isAskChangeOrder = true
    var isAlreadyAskTypeChange = false
    if (order != null) {
      // Delivery asks only if the order is not already delivery. Takeaway asks only if the order
      // is neither WAITING nor COLLECTION.
      isAskChangeOrder = if (view.id == R.id.rbDelivery) {
        order!!.order_type_id.toNonNullString() != DELIVERY
      } else order!!.order_type_id.toNonNullString() != WAITING && order!!.order_type_id.toNonNullString() != COLLECTION
      // The change to this button was already confirmed
      if (lastCheckedButton != -1 && lastCheckedButton == view.id) {
        isAlreadyAskTypeChange = true
      }
    }
    if (isAlreadyAskTypeChange) {
      Log.e("pageisopen","openpage")
    } else{
      if (order != null && isAskChangeOrder) {
        openConfirmationWithCallbackDialog(this, "Change Order Type",
          "Please confirm you want to change the order type to \u2018${if (view.id == R.id.rbDelivery) "delivery" else "Takeaway"}\u2019. ",
          neutralText = "Cancel",
          positiveText = "Confirm", false,false,
          onPositiveCallback = {
            lastCheckedButton = view.id
            openDeliveryWaitingDialog(view, isAskChangeOrder)
          },
          onNegativeCallback = {
            lastCheckedButton = -1
            changeOrderTypeWhenChange()
          }
        )
      } else {
        openDeliveryWaitingDialog(view, isAskChangeOrder)
      }
    }

  }

  private fun openDeliveryWaitingDialog(view: View, isAskChangeOrder: Boolean = false) {
    // An existing order whose type is unchanged goes straight back to the menu and becomes
    // editable. Otherwise the customer form is shown.
    if (order != null && !isAskChangeOrder) {
      clStore!!.visibility = View.VISIBLE
      clSearch?.visibility = View.VISIBLE
      clCategoryTitle?.visibility = View.VISIBLE
      if (cartGrandTotal > 0)
        clBottomLayout?.visibility = View.VISIBLE
      else
        clBottomLayout?.visibility = View.GONE
      clDelivery!!.visibility = View.GONE
      groupDelivery.visibility = View.GONE
      canEditOrder = true
      fetchCategoryList()
    } else {
      clStore?.visibility = View.GONE
      clSearch?.visibility = View.GONE
      clBottomLayout?.visibility = View.GONE
      clCategoryTitle?.visibility = View.GONE
      clDelivery?.visibility = View.VISIBLE
      etFirstName!!.error = null
      // Only delivery shows the postcode group.
      if (view.id == R.id.rbDelivery) {
        groupDelivery.visibility = View.VISIBLE
      } else {
        groupDelivery.visibility = View.GONE
      }
      // Customers are loaded only when none are held yet, so reopening the form does not reload
      // them.
      if (customers.isNullOrEmpty()) {
        setAdapterForSearchName()
      }
    }
  }

  fun onSaveBtnClick(view: View) {
    if (rbDelivery.isChecked) {
      // Checks run in order: name, then mobile, then postcode. Only the first empty field gets an
      // error and focus. Nothing is saved until all three are filled.
      when {
        Validators.isNullOrEmpty(etFirstName!!.text.toString()) -> {
          etFirstName!!.error = "Please enter customer name"
          etFirstName!!.requestFocus()
        }

        Validators.isNullOrEmpty(etMobile.text.toString()) -> {
          etMobile.error = "Please enter mobile number"
          etMobile.requestFocus()
        }

        Validators.isNullOrEmpty(etPostcode.text.toString()) -> {
          etPostcode.error = "Please lookup postcode"
          etPostcode.requestFocus()
        }

        else -> {
          createOrderOffline(selectedOrderTypeForConvertOrder = DELIVERY)
        }
      }
    } else {
      // Any type other than delivery is saved as COLLECTION without needing customer details.
      createOrderOffline(selectedOrderTypeForConvertOrder = COLLECTION)
    }
  }

}
