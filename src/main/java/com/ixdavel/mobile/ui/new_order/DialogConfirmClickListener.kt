package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlin.jvm.internal.Ref

/**
 * counter is a shared Ref.IntRef, so changes handleConfirmClick makes to it persist across clicks
 * and are seen by every holder of that ref.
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
