/*
 * Filters the product search list as the user types. It shows or hides the clear icon and pushes
 * the matching products to the search adapter.
 */
package com.ixdavel.mobile.ui.new_order

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class SearchTextWatcher(private val imgClear: ImageView?, private val newOrder: NewOrder, private val txtNoData: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Empty text hides the clear icon and reloads the unfiltered list, passing txtNoData for
        // the empty-result message.
        if (s.isNullOrEmpty()) {
            imgClear?.visibility = View.GONE
            newOrder.searchItems(tvErrorMessage = txtNoData)
            newOrder.searchProductsAdapter?.notifyProductList(newOrder.searchItems(tvErrorMessage = txtNoData))
        } else {
            // Non-empty text becomes the search query, and the clear icon is shown so the user can
            // reset it.
            imgClear?.visibility = View.VISIBLE
            newOrder.searchProductsAdapter?.notifyProductList(newOrder.searchItems(s.toString(), txtNoData))
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
