/*
 * Handles a finished postcode lookup by dismissing any progress dialog and, for a found postcode,
 * filling in the street and showing the distance from calculateDistance. It then hides the
 * keyboard in every case.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.calculateDistance
import com.ixdavel.mobile.utils.toNonNullString

/**
 * Fills in the street and distance once a postcode lookup finishes,
 * then hides the keyboard.
 */
class PostcodeLoadedHandler(
    private val newOrder: NewOrder
) : (Postcode?) -> Unit {
    override fun invoke(postcode: Postcode?) {
        if (newOrder.progressBarDialog != null) newOrder.progressBarDialog!!.dismiss()
        if (postcode != null) {
            newOrder.etStreet.setText(postcode.street)
            // calculateDistance returns a pair: the first part is shown as text and the second is
            // stored in newOrder.distance.
            val distance = newOrder.myApp.calculateDistance(toNonNullString(postcode.latitude), toNonNullString(postcode.longitude))
            newOrder.tvDistance.setText(distance.first)
            newOrder.distance = distance.second
            newOrder.tvDistance.visibility = View.VISIBLE
        }
        CommonFunctions.hideKeyboard(newOrder, newOrder.etPostcode)
    }
}
