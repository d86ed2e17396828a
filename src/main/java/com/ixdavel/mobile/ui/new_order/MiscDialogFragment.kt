/*
 * Shows a dialog where a name and a price are typed and a preparation location is picked from a
 * list passed as JSON under "prepLocationList". Save checks the two fields, hands a new misc
 * OrderItem to the listener set beforehand, then closes the dialog. Price, sub total and total all
 * start at the typed price.
 */
package com.ixdavel.mobile.ui.new_order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.utils.MoneyTextWatcher
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString

/** Builds a misc order item from a name, a price and a prep location, and reports it. */
class MiscDialogFragment : DialogFragment() {
    /**
     * Optional; if it was never set, Save still builds the item and closes the dialog, but nothing
     * is reported.
     */
    private var dialogDismissListener: DialogDismissListener? = null

    fun setDialogDismissListener(listener: DialogDismissListener) {
        dialogDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_misc, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val type = object : TypeToken<List<PrepLocation>?>() {}.type
        // A missing argument makes fromJson return null, which becomes an empty list; the spinner
        // is then empty and the item gets no location id.
        val prepLocations: List<PrepLocation> = Gson().fromJson(arguments?.getString("prepLocationList"), type) ?: emptyList()
        val spLocation = view.findViewById<Spinner>(R.id.spLocation)
        // Spinner positions match indices in prepLocations, and the item's location lookup on Save
        // relies on this.
        spLocation.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, prepLocations.map { it.name.toNonNullString() })
        val etProductName = view.findViewById<EditText>(R.id.etProductName)
        val etProductPrice = view.findViewById<EditText>(R.id.etProductPrice)
        etProductPrice.addTextChangedListener(MoneyTextWatcher(etProductPrice))
        view.findViewById<View>(R.id.ivCloseMisc).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            // Parsed at the moment of the tap; text such as "" or "abc" gives null and shows the
            // price error.
            val price = etProductPrice.text.toString().toFloatOrNull()
            // The name is checked first, so when both fields are empty only the name error
            // appears.
            if (Validators.isNullOrEmpty(etProductName.text.toString())) {
                etProductName.error = "Please enter item name"
            } else if (price == null) {
                etProductPrice.error = "Please enter price"
            } else {
                val item = OrderItem(product_name = etProductName.text.toString(), price = price, sub_total = price, total = price, misc = true,
                    preparation_location_id = prepLocations.getOrNull(spLocation.selectedItemPosition)?.id)
                dialogDismissListener?.onDialogDismiss(item)
                dismiss()
            }
        }
    }
}
