/*
 * Trims the edited text after each change so that no more than two characters follow the first
 * dot.
 */
package com.ixdavel.mobile.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Keeps an amount to at most two decimal places. */
class MoneyTextWatcher(editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val dot = s?.indexOf('.') ?: return
        // For "12.345": dot is 2 and the length is 6, so 6 - 2 = 4 > 3 and the text from index 5
        // is deleted, leaving "12.34". Text with no dot gives -1 and is left alone.
        if (dot >= 0 && s.length - dot > 3) s.delete(dot + 3, s.length)
    }
}
