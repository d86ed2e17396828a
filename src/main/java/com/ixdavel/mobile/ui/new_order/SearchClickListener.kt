/*
 * Forwards each click to NewOrder.handleSearchClick with the two captured inputs, progress bar and
 * result label. The order is passed both as the receiver and as an argument.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

class SearchClickListener(
    val input: EditText,
    val progressBar: ProgressBar,
    val order: NewOrder,
    val secondInput: EditText,
    val resultLabel: TextView
) : View.OnClickListener {
    override fun onClick(view: View?) {
        order.handleSearchClick(input, progressBar, order, secondInput, resultLabel, view)
    }

}
