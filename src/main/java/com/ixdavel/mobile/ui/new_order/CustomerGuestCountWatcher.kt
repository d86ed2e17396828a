/*
 * Keeps a shared guest count in step with an edit field's text, rewriting it after every change.
 */
package com.ixdavel.mobile.ui.new_order

import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

class CustomerGuestCountWatcher(private val noOfGuest: Ref.IntRef) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Empty text counts as 0 guests, while non-numeric text makes toInt throw
        // NumberFormatException.
        noOfGuest.element = if (s.isNullOrEmpty()) 0 else s.toString().toInt()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
