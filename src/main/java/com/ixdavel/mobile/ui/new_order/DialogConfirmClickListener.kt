/*
 * Forwards each click to NewOrder.handleConfirmClick, passing the dropdown, the five text fields,
 * the shared guest counter, the dialog and the clicked view. The listener keeps no state of its
 * own. Every field is captured at construction and handed over unchanged on each click, so the
 * confirm logic lives entirely in NewOrder.
 */
package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlin.jvm.internal.Ref

/**
 * counter is a shared Ref.IntRef, so handleConfirmClick reads the guest count that the dialog's
 * field and +/- buttons last set.
 */
class DialogConfirmClickListener (val dropdown: MaterialAutoCompleteTextView,
                            val firstText: EditText,
                            val secondText: EditText,
                            val counter: Ref.IntRef,
                            val order: NewOrder,
                            val thirdText: EditText,
                            val fourthText: EditText,
                            val fifthText: EditText,
                            val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        order.handleConfirmClick(
            dropdown, firstText, secondText, counter,
            thirdText,
            fourthText,
            fifthText, dialog, view
        )
    }

}
