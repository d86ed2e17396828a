/*
 * Builds a new customer suggestion adapter from the NewOrder's customers, keeps it on the NewOrder
 * and attaches it to the given name field.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.adapter.CustomerAutoSuggestAdapter
import com.google.android.material.textfield.MaterialAutoCompleteTextView

fun applyCustomerList(newOrder: NewOrder, etFirstName: MaterialAutoCompleteTextView) {
    newOrder.customerAutoSuggestAdapter = CustomerAutoSuggestAdapter(newOrder, newOrder.customers)
    etFirstName.setAdapter(newOrder.customerAutoSuggestAdapter)
}
