package com.ixdavel.mobile.ui.new_order

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.Validators
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {
    private lateinit var etMobile: EditText
    private lateinit var etHouseNo: EditText
    lateinit var etPostcode: EditText
    lateinit var etStreet: EditText
    private var etFirstName: MaterialAutoCompleteTextView? = null
    var distance: Float = 0.0f
    lateinit var tvDistance: TextView
    private var orderType: String? = null

    var selectedCustomer: Customer? = null
    val customers = ArrayList<Customer>()

    private fun displayCustomerDetails(isRemoveFocus: Boolean) {
        if (selectedCustomer == null) return

        try {
            etFirstName!!.setText(selectedCustomer!!.name)
            // Puts the cursor at the end of the filled text.
            etFirstName!!.setSelection(etFirstName!!.text.toString().length)

            etMobile.setText(selectedCustomer!!.mobile)
            etMobile.setSelection(etMobile.text.toString().length)

            etPostcode.setText(selectedCustomer!!.postcode)
            etPostcode.setSelection(etPostcode.text.toString().length)

            etStreet.setText(selectedCustomer!!.street)
            etStreet.setSelection(etStreet.text.toString().length)

            etHouseNo.setText(selectedCustomer!!.house_no)
            etHouseNo.setSelection(etHouseNo.text.toString().length)
            if (!Validators.isNullOrEmpty(selectedCustomer!!.distance)) {
                // toFloat throws NumberFormatException on a non-numeric distance. The catch below
                // then ends the method, so the local insert and the focus clearing are skipped,
                // while the fields above stay filled.
                distance = selectedCustomer!!.distance!!.toFloat()
                // The label is made visible only for order type "3". For other types its text is
                // still updated, but its visibility is left as it was.
                if (orderType.equals("3", ignoreCase = true)) {
                    tvDistance.visibility = View.VISIBLE
                }
                tvDistance.text = "$distance Miles Away"
            } else {
                tvDistance.visibility = View.GONE
            }
            // Store a customer that has a remote id but no local row yet
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    if (selectedCustomer!!._id == 0 && !Validators.isNullOrEmpty(selectedCustomer!!.id)) {
                        // The new row id is stored back, so later calls for the same customer skip
                        // the insert.
                        selectedCustomer!!._id =
                            appDatabase.customerDao().insert(selectedCustomer).toInt()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (isRemoveFocus) {
                CommonFunctions.hideKeyboard(this@NewOrder, etFirstName)
                etFirstName!!.clearFocus()
                LogUtils.e("Clear focus")
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    private fun fetchCustomerList(etFirstName: MaterialAutoCompleteTextView?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val customerList = appDatabase.customerDao().list()
            customerList?.let {
                // Appends rather than replaces, so a second fetch adds duplicate entries.
                customers.addAll(it)
                // The suggestion list is refreshed on the main thread.
                withContext(Dispatchers.Main) {
                    updateCustomerSuggestions(etFirstName)
                }
            }
        }
    }
}
