/*
 * Checks the product menu of a new order: the category pages, the sub-categories a category opens,
 * the products with their prices, and the search field. Rows are read after a forced layout
 * through row(). Each tap is followed by running the looper so the lists reload before they are
 * read.
 */
package com.ixdavel.mobile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdavel.mobile.StartApp.Companion.runLooper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The menu: categories of the order type, their sub-categories, products with their prices, search by name. */
@RunWith(RobolectricTestRunner::class)
class NewOrderMenuTest : NewOrderTestBase() {
    @Test fun categoriesSubCategoriesAndProductsWithTheirPrices() {
        openNewOrder()
        // The pager's first child is taken as the category list.
        val page = find<ViewPager>(R.id.vpCategories).getChildAt(0) as RecyclerView
        assertEquals(listOf("Starters", "Mains", "Drinks"), (0 until page.adapter!!.itemCount).map { row(page, it).findViewById<TextView>(R.id.tvCategoryName).text })
        assertEquals(listOf("Garlic Bread £4.50"), products())
        // Clicking Mains shows the sub-category strip and the products of its first sub-category.
        row(page, 1).findViewById<View>(R.id.tvCategoryName).performClick(); runLooper(2000)
        assertEquals(View.VISIBLE, find<View>(R.id.rvSubCategories).visibility)
        assertEquals(listOf("Margherita Pizza £9.00"), products())
        tapRow(R.id.rvSubCategories, 1, R.id.tvCategoryName, 2000)
        assertEquals("Items - Burgers", text(R.id.tvSelectedItem))
        assertEquals(listOf("Cheese Burger £11.50"), products())
    }

    @Test fun searchFindsProductsByName() {
        openNewOrder()
        tap(R.id.etSearch)
        // Upper-case BURG still finds Cheese Burger, so the name match ignores case.
        type(R.id.etSearch, "BURG"); runLooper(500)
        assertEquals(listOf("Cheese Burger £11.50"), products(R.id.rvSearchProducts))
        type(R.id.etSearch, "soup"); runLooper(500)
        // A search with no match shows the empty-state text and leaves the list with no rows.
        assertEquals(View.VISIBLE, find<View>(R.id.txtNoData).visibility)
        assertEquals(0, find<RecyclerView>(R.id.rvSearchProducts).adapter!!.itemCount)
    }
}
