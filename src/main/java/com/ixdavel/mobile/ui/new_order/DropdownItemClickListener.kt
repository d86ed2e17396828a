/*
 * Forwards each item selection to NewOrder.handleItemClick along with the captured dropdown and
 * four text fields. The parent, view, position and id from the click are passed on unchanged, so
 * all selection handling happens in NewOrder.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import com.google.android.material.textfield.MaterialAutoCompleteTextView

class DropdownItemClickListener (
    val order: NewOrder,
    val dropdown: MaterialAutoCompleteTextView,
    val firstText: EditText,
    val secondText: EditText,
    val thirdText: EditText,
    val fourthText: EditText
    ) : AdapterView.OnItemClickListener{
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        order.handleItemClick(
            dropdown, firstText, secondText,
            thirdText,
            fourthText,
            parent,
            view,
            position,
            id
        )
    }
}
