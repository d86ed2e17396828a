/*
 * Updates a NewOrder's product area after its filtered product list changes. If there are
 * products, it shows the product list and hides the no-data text. If there are none, it shows the
 * no-data text and hides the list. In that case, if the subcategory adapter holds subcategories,
 * it also switches to the subcategory view and fetches products for the first subcategory. Both
 * product adapters are then given the filtered list.
 */
package com.ixdavel.mobile.ui.new_order

import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.ixdavel.mobile.R
import com.ixdavel.mobile.utils.toNonNullString

fun applyProductList(newOrder: NewOrder, categoryId: String) {
    Log.e("orderTypeModel", "orderTypeModel " + newOrder.filteredProductItems.size + " jsjs " + (newOrder.orderTypeModel?.id ?: "null") + " categoryid " + categoryId)
    if (newOrder.filteredProductItems.isEmpty()) {
        // txtNoData and rvProduct are asserted non-null, so a missing view throws on either path.
        newOrder.txtNoData!!.setVisibility(View.VISIBLE)
        newOrder.rvProduct!!.setVisibility(View.GONE)
        if (newOrder.subCategoryAdapter != null) {
            if (newOrder.subCategoryAdapter?.subcategories != null && !newOrder.subCategoryAdapter!!.subcategories.isEmpty()) {
                newOrder.tvProductCategories?.setTextColor(ContextCompat.getColor(newOrder, R.color.dark_gray))
                newOrder.tvProductCategories1?.setTextColor(ContextCompat.getColor(newOrder, R.color.dark_gray))
                newOrder.tvSubProductCategories?.setVisibility(View.VISIBLE)
                newOrder.imgBack?.setVisibility(View.VISIBLE)
                newOrder.rvSubCategories?.setVisibility(View.VISIBLE)
                // The category pagers and their indicators are hidden while the subcategory list
                // is shown.
                newOrder.viewPager?.setVisibility(View.GONE)
                newOrder.vpCat?.setVisibility(View.GONE)
                newOrder.indicator?.setVisibility(View.GONE)
                newOrder.viewPagerIndicatorCat?.setVisibility(View.GONE)
                // The first subcategory becomes selected, and its id is read back from the adapter
                // to request its products.
                newOrder.subCategoryAdapter?.selectedSubCategoryId = toNonNullString(newOrder.subCategoryAdapter!!.subcategories.get(0).id)
                newOrder.fetchProductList(toNonNullString(newOrder.subCategoryAdapter?.selectedSubCategoryId))
            }
        }
    } else {
        newOrder.txtNoData!!.setVisibility(View.GONE)
        newOrder.rvProduct!!.setVisibility(View.VISIBLE)
    }
    // This runs on both paths, so an empty list is also pushed to the adapters.
    newOrder.productsAdapter?.notifyProductList(newOrder.filteredProductItems)
    newOrder.searchProductsAdapter?.notifyProductList(newOrder.filteredProductItems)
}
