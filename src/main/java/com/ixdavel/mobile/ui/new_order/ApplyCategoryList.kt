/*
 * Loads the filtered categories into the two category pager adapters of a NewOrder screen and
 * shows or hides their page indicators. The adapters are refilled before their indicators are
 * bound, and the given category is marked selected at the end. With more than 12 items, the items
 * are spread over several pages and each indicator is bound to its pager. Otherwise everything
 * goes on one page and both indicators are hidden.
 */
package com.ixdavel.mobile.ui.new_order

import android.util.Log
import android.view.View
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.utils.toNonNullString

fun applyCategoryList(newOrder: NewOrder, selectedCategory: Category) {
    if (newOrder.filteredItems.size > 12) {
        // Rounded up, so 25 items at 12 per page give 3 pages and 24 items give 2. A zero
        // itemsPerCategory throws.
        newOrder.item = (newOrder.filteredItems.size + newOrder.itemsPerCategory - 1) / newOrder.itemsPerCategory
        newOrder.categoryPagerAdapter?.addCategories(
            newOrder.filteredItems,
            newOrder.item,
            toNonNullString(selectedCategory.id)
        )
        newOrder.categoryPagerAdapter?.notifyDataSetChanged()
        newOrder.categoryPagerAdapterDuplicate?.addCategories(
            newOrder.filteredItems,
            newOrder.item,
            toNonNullString(selectedCategory.id)
        )
        newOrder.categoryPagerAdapterDuplicate?.notifyDataSetChanged()
        // viewPager and vpCat are asserted non-null, so a missing pager throws here even when its
        // indicator is present.
        newOrder.indicator?.setViewPager(newOrder.viewPager!!)
        newOrder.indicator?.visibility = View.VISIBLE
        newOrder.viewPagerIndicatorCat?.setViewPager(newOrder.vpCat!!)
        newOrder.viewPagerIndicatorCat?.visibility = View.VISIBLE
    } else {
        // In this branch newOrder.item is not changed, and the adapters get a fixed page count of
        // 1.
        newOrder.categoryPagerAdapter?.addCategories(
            newOrder.filteredItems,
            1,
            toNonNullString(selectedCategory.id)
        )
        newOrder.categoryPagerAdapter?.notifyDataSetChanged()
        newOrder.categoryPagerAdapterDuplicate?.addCategories(
            newOrder.filteredItems,
            1,
            toNonNullString(selectedCategory.id)
        )
        newOrder.categoryPagerAdapterDuplicate?.notifyDataSetChanged()
        newOrder.indicator?.visibility = View.GONE
        newOrder.viewPagerIndicatorCat?.visibility = View.GONE
    }
    // On the single-page path this logs whatever page count was stored earlier.
    Log.e("Item count", newOrder.item.toString())
    newOrder.selectedCatgory(selectedCategory)
}
