package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.isDigitsOnly
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.data.model.Rider
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.model.CustomMenuItem
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.addon_ingrid.AddonIngridSpecialInst
import com.ixdavel.mobile.utils.GRATITUDE
import com.ixdavel.mobile.utils.SERVICE_CHARGE
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.getInstanceMiscOrder
import com.ixdavel.mobile.utils.toNonNullString
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.gson.Gson
import java.util.Date

class NewOrder : AppCompatActivity() {

    private var order: Order? = null

    private val customers: java.util.ArrayList<Customer> = ArrayList()

    private var selectedCustomer: Customer? = null

    private var etPostcode: EditText? = null
    private var etStreet: EditText? = null
    private var tvLookup: TextView? = null

    private var distance = 0F

    private var tvDistance: TextView? = null
    private var searchedPostcode: Postcode? = null
    private var lookupSetting: SiteSetting? = null

    private var etFirstName: MaterialAutoCompleteTextView? = null

    private var prepLocationList: ArrayList<PrepLocation>? = null

    private fun manageItemActionsClick(data: Any?) {
        // The click payload must be a CustomMenuItem, and keys not listed below are ignored.
        val customMenuItem = data as CustomMenuItem

        when (customMenuItem.key) {
            "customer_info" -> {
                // The customer dialog dereferences the order throughout, so it only opens once an
                // order exists.
                if (order != null)
                    openCustomerDialog()
            }
            "voucher" -> {
                openRedeemVoucher()
            }
            "tips" -> {
                openDiscountDialog(getString(R.string.tips), GRATITUDE)
            }
            "service_charge" -> {
                openDiscountDialog(getString(R.string.service_charge), SERVICE_CHARGE)
            }
            "misc_item" -> {
                openMiscDialog()
            }

        }
    }

    private fun openRedeemVoucher() {
        val dialog = Dialog(this, R.style.RightToLeftDialogStyle)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_customer_reedem_voucher)
        val ivCloseOption = dialog.findViewById<ImageView>(R.id.ivCloseOption)

        ivCloseOption.setOnClickListener {
            it.disableForOneSecond()
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    private fun openCustomerDialog() {
        // For order type "1", the order's guest count and table are copied onto its customer
        // before the dialog opens. An empty guest count becomes 1, and table_id must be set.
        if (order!!.order_type_id.equals("1", true)) {
            if (Validators.isNullOrEmpty(order!!.no_guest))
                order!!.customer!!.no_guest = 1
            else order!!.customer!!.no_guest = order!!.no_guest!!.toInt()
            val table = Table()
            table.id = order!!.table_id!!
            table.number = order!!.table_number
            order!!.customer!!.selectedTable = table
        }

        val dialog = Dialog(this, R.style.RightToLeftDialogStyle)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_customer_info)

        val ivCloseCustomer = dialog.findViewById<ImageView>(R.id.ivCloseCustomer)

        val etFirstName = dialog.findViewById<MaterialAutoCompleteTextView>(R.id.etFirstName)
        val constNoOfGuest = dialog.findViewById<ConstraintLayout>(R.id.constNoOfGuest)
        val etPhone = dialog.findViewById<EditText>(R.id.etPhone)
        val etHouse = dialog.findViewById<EditText>(R.id.etHouse)
        val etPostcode = dialog.findViewById<EditText>(R.id.etPostcode)
        val etModifyQty = dialog.findViewById<EditText>(R.id.etModifyQty)
        val ivCartMinus = dialog.findViewById<ImageView>(R.id.ivCartMinus)
        val ivCartPlus = dialog.findViewById<ImageView>(R.id.ivCartPlus)
        val etStreet = dialog.findViewById<EditText>(R.id.etStreet)
        val btnSave = dialog.findViewById<Button>(R.id.btnSave)
        val tvLookup = dialog.findViewById<TextView>(R.id.tvLookup)
        val tvDistance = dialog.findViewById<TextView>(R.id.tvDistance)
        val progressCustomer = dialog.findViewById<ProgressBar>(R.id.progressCustomer)

        // Starts from the order's guest count, or 1 when it is empty.
        var noOfGuest = if (!Validators.isNullOrEmpty(order!!.no_guest))
            order!!.no_guest.toNonNullString().toInt()
        else 1

        etModifyQty.setText(noOfGuest.toString())
        etModifyQty.setSelection(etModifyQty.length())

        val noOfGuestListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Only non-empty, digits-only text updates the counter. Clearing the field
                    // keeps the previous count, so Save checks that value.
                    if (s.isNotEmpty() && s.toString().isDigitsOnly()) {
                        noOfGuest = s.toString().toInt()
                    }
                }
            }
        }

        etModifyQty.addTextChangedListener(noOfGuestListener)

        ivCartMinus.setOnClickListener {
            // Decrement only works when the order already has a guest count, and it never goes
            // below 1.
            if (!Validators.isNullOrEmpty(order!!.no_guest)) {
                if (noOfGuest > 1) {
                    noOfGuest -= 1
                    etModifyQty.setText(noOfGuest.toString())
                    etModifyQty.setSelection(etModifyQty.length())
                }
            }
        }

        ivCartPlus.setOnClickListener {
            noOfGuest += 1
            etModifyQty.setText(noOfGuest.toString())
            etModifyQty.setSelection(etModifyQty.length())
        }

        if (order!!.order_type_id.equals("1", true))
            constNoOfGuest.visibility = View.VISIBLE

        tvLookup.setOnClickListener {
            it.disableForOneSecond()
            if (Validators.isNullOrEmpty(etPostcode.text.toString())) {
                etPostcode.error = "Please enter postcode"
                etPostcode.requestFocus()
            } else {
                progressCustomer.visibility = View.VISIBLE

                searchPostcode(etPostcode.text.toString()) { postcode ->
                    progressCustomer.visibility = View.GONE
                    if (postcode?.distance_mile != null) {
                        // Miles are converted to km with a factor of 1.6, so 2.5 miles is shown as
                        // 4.0 km. The value stays in the class field and is reused on save.
                        distance = postcode.distance_mile!!.toFloat() * 1.6F
                        tvDistance.text = "${MyApp.df.format(distance)} km"
                        etStreet.setText(postcode.thoroughfare_and_descriptor ?: "")
                    } else {
                        etPostcode.error = "Invalid postcode"
                        etPostcode.requestFocus()
                    }
                }
            }
        }

        // The lookup link shows only when the setting's value is "yes" in any letter case. A
        // missing setting hides it.
        if (lookupSetting != null) {
            if (lookupSetting?.value.equals("yes", true))
                tvLookup.visibility = View.VISIBLE
            else
                tvLookup.visibility = View.GONE
        } else
            tvLookup.visibility = View.GONE

        // The dialog starts with the order's own customer. Picking a suggestion replaces it.
        selectedCustomer = order?.customer

        updateCustomerDetail(
            etFirstName,
            etHouse,
            etPostcode,
            etStreet,
            etPhone
        )

        fetchCustomerList(
            etFirstName
        )

        etFirstName.setOnItemClickListener { parent, _, position, _ ->
            val s = parent.getItemAtPosition(position)
            // The match relies on Customer equality with the adapter item. When nothing matches,
            // the current selection and fields stay as they are.
            val indext = customers.indexOf(s)
            if (indext != -1) {
                selectedCustomer = customers[indext]
                updateCustomerDetail(
                    etFirstName,
                    etHouse,
                    etPostcode,
                    etStreet,
                    etPhone
                )
            }
        }

        btnSave.setOnClickListener {

            // Checks run in field order, and only the first empty field gets the error and focus.
            // A postcode is required even when lookup is hidden.
            if (Validators.isNullOrEmpty(etFirstName.text.toString())) {
                etFirstName.error = "Please enter customer name"
                etFirstName.requestFocus()
            } else if (Validators.isNullOrEmpty(etPhone.text.toString())) {
                etPhone.error = "Please enter mobile number"
                etPhone.requestFocus()
            } else if (Validators.isNullOrEmpty(etPostcode.text.toString())) {
                etPostcode.error = "Please lookup postcode"
                etPostcode.requestFocus()
            } else if (noOfGuest <= 0 && order!!.order_type_id.toNonNullString() == "1") {
                etModifyQty.error = "No of guest must be greater than 0"
                etModifyQty.requestFocus()
            } else {
                it.disableForOneSecond()

                // A customer must already be on the order or picked from the suggestions to get
                // here.
                val customer = selectedCustomer!!

                customer.name = etFirstName.text.toString()
                customer.mobile = etPhone.text.toString()
                customer.postcode = etPostcode.text.toString()
                customer.street = etStreet.text.toString()
                customer.house_no = etHouse.text.toString()
                // This uses the last looked-up distance. If no lookup was made since the activity
                // started, it is 0.
                customer.distance = MyApp.df.format(distance)

                // The state is only overwritten while a postcode result is held. Otherwise the
                // customer keeps the state it had.
                if (searchedPostcode != null)
                    customer.state = searchedPostcode!!.dependent_locality
                customer.country = "United Kingdom"

                // The dialog is dismissed before the async update, so the callback must not touch
                // the dialog's views.
                dialog.dismiss()

                // Runs after the dialog has closed. It clears the old table highlight first, then
                // replaces the list with the customer's tables, then highlights the chosen table
                // or rider.
                updateCustomerAsynTask(customer, noOfGuest) {
                    if (selectedCustomer != null) {
                        if (selectedCustomer?.selectedTable != null) {
                            // return@forEachIndexed only skips to the next element, so every
                            // remaining item is still visited.
                            tables15ViewModel.getDataSet().forEachIndexed { index, any ->
                                if (any is Table) {
                                    if (any.id == selectedCustomer?.selectedTable?.id) {
                                        any.isSelected = false
                                        tables15ViewModel.getDataSet()[index] = any
                                        tables15ViewModel.notifyItemChanged(index, any)
                                        return@forEachIndexed
                                    }
                                }
                            }
                        }
                    }
                    // Order type "0" leaves the list as it is. Type "1" matches Table entries and
                    // type "2" matches Rider entries.
                    if (order?.order_type_id != "0") {
                        tables15ViewModel.setDataSet(selectedCustomer?.tables ?: listOf())
                        if (order?.order_type_id?.equals("1", true) == true) {
                            selectedCustomer?.selectedTable?.let { customerTable ->
                                tables15ViewModel.getDataSet().forEachIndexed { index, any ->
                                    if (any is Table) {
                                        if (any.id == customerTable.id) {
                                            any.isSelected = true
                                            tables15ViewModel.getDataSet()[index] = any
                                            tables15ViewModel.notifyItemChanged(index, any)
                                            return@forEachIndexed
                                        }
                                    }
                                }
                            }
                        } else if (order?.order_type_id?.equals("2", true) == true) {
                            selectedCustomer?.selectedRider?.let { orderRider ->
                                tables15ViewModel.getDataSet().forEachIndexed { index, any ->
                                    if (any is Rider) {
                                        if (any.id == orderRider.id) {
                                            any.isSelected = true
                                            tables15ViewModel.getDataSet()[index] = any
                                            tables15ViewModel.notifyItemChanged(index, any)
                                            return@forEachIndexed
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        ivCloseCustomer.setOnClickListener {
            it.disableForOneSecond()
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    private fun updateCustomerDetail(
        etFirstName: MaterialAutoCompleteTextView,
        etHouse: EditText,
        etPostcode: EditText,
        etStreet: EditText,
        etPhone: EditText
    ) {
        // With no selected customer, the fields keep whatever text they already hold.
        if (selectedCustomer != null) {
            etFirstName.setText(selectedCustomer!!.name)
            etHouse.setText(selectedCustomer!!.house_no)
            etPostcode.setText(selectedCustomer!!.postcode)
            etStreet.setText(selectedCustomer!!.street)
            etPhone.setText(selectedCustomer!!.mobile)
        }
    }

    private fun openMiscDialog() {
        // Prep locations are passed as JSON, and a null list is serialised by Gson as "null".
        val miscOrder = getInstanceMiscOrder(this, Gson().toJson(prepLocationList))
        miscOrder.show(supportFragmentManager, "misc_dialog")
        miscOrder.setDialogDismissListener(object : DialogDismissListener {
            override fun onDialogDismiss(data: Any?) {
                var orderItem = OrderItem()
                // Only an OrderItem result is added. A null or other dismissal value adds nothing.
                if (data is OrderItem) {
                    orderItem = data
                    addOrDeleteItemReceiver(orderItem)
                }
            }
        })
    }

    /**
     * Only checks that both fields are non-empty. The amount is not checked to be numeric here.
     */
    private fun isValid(etProductName: EditText, etMiscAmount: EditText): Boolean {
        if (Validators.isNullOrEmpty(etProductName.text.toString()))
            return false

        if (Validators.isNullOrEmpty(etMiscAmount.text.toString()))
            return false

        return true
    }

    private var orderTypeModel: OrderType? = null

    private fun openEditProductDialog(orderItem: OrderItem? = null) {
        val addonIngridSpecialInst = AddonIngridSpecialInst(this, lifecycleScope)
        // The returned addons and ingredient are not used. The list is reloaded instead.
        addonIngridSpecialInst.openEditProductDialog(
            orderItem,
            orderTypeModel?.id.toNonNullString()
        ) { addons, ingredient ->
            fetchOffline(false)
        }
    }

    private fun calculatedTime(created: Date?, current: Date): String {
        if (created == null) return ""
        val different: Long = current.time - created.time
        // Only the minutes part under an hour is shown. For example, 7,500,000 ms is 125 minutes,
        // and 125 % 60 gives "5 Mins". A null creation time gives an empty string.
        return "${(different / 60_000) % 60} Mins"
    }

}
