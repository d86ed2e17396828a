/*
 * Handles a postcode lookup result: it hides the spinner, fills the street and shows the distance
 * text. It also stores the distance value on NewOrder, then hides the keyboard.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.calculateDistance
import com.ixdavel.mobile.utils.toNonNullString

class CustomerPostcodeLambda(private val newOrder: NewOrder, private val progressCustomer: ProgressBar, private val etStreet: EditText, private val tvDistance: TextView, private val etPostcode: EditText) : (Postcode?) -> Unit {
    override fun invoke(postcodeObject: Postcode?) {
        progressCustomer.visibility = View.GONE
        // A null result leaves the street and distance untouched, but the spinner and keyboard are
        // still hidden.
        if (postcodeObject != null) {
            etStreet.setText(postcodeObject.street)
            // The returned pair gives display text as first and the value kept in
            // newOrder.distance as second.
            val distance = newOrder.myApp.calculateDistance(toNonNullString(postcodeObject.latitude), toNonNullString(postcodeObject.longitude))
            tvDistance.text = distance.first
            newOrder.distance = distance.second
            tvDistance.visibility = View.VISIBLE
        }
        CommonFunctions.hideKeyboard(newOrder, etPostcode)
    }
}
