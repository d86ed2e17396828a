package com.ixdavel.mobile.dialog

import android.app.DatePickerDialog
import android.content.Context

import com.ixdavel.mobile.R

/**
 * Opens on the given date; month is zero-based, as DatePickerDialog expects.
 */
class CustomDatePickerDialog(context: Context, onDateSetListener: DatePickerDialog.OnDateSetListener, year: Int, month: Int, day: Int) : DatePickerDialog(context, R.style.DatePickerDialogTheme, onDateSetListener, year, month, day) {
    init {
        //this title will always be null
        setTitle(null)

        setContentView(R.layout.custom_date_picker_dialog)

        //if you don't want date picker calendar view, pass false else keep it true as default
        getDatePicker().calendarViewShown = false
    }
}
