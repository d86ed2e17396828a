/*
 * Shows pages of grids in a ViewPager, each page a RecyclerView built ahead of time and kept in
 * recyclerViews. addCategories splits categories into pages of up to 12 on four columns and passes
 * taps to the listener given to the constructor. addGroup splits OrderSplit entries into pages of
 * up to 10 and rebuilds every page itself when one is tapped. Both methods clear and refill the
 * same recyclerViews list, so the last one called decides what the pager shows. instantiateItem
 * only attaches these prebuilt views, and getItemPosition lets the pager drop the old ones after a
 * rebuild.
 */
package com.ixdavel.mobile.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager.widget.PagerAdapter
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.LogUtils
import kotlin.math.min

class CategoryPagerAdapter(
    private val context: Context,
    private val recyclerViewItemClickListener: RecyclerViewItemClickListener,
) :
    PagerAdapter() {
    /**
     * Pages in order. getCount, instantiateItem and getItemPosition all read this list, and each
     * rebuild replaces its contents.
     */
    private val recyclerViews = mutableListOf<RecyclerView>()
    private val categories = ArrayList<Category>()
    private var group = ArrayList<OrderSplit>()
    /**
     * Page count from the last addGroup call, reused when a tap on a group item rebuilds the
     * pages.
     */
    private var pageCount=1

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return recyclerViews.size
    }

    /**
     * Views that are missing from the rebuilt list return POSITION_NONE, so on
     * notifyDataSetChanged the pager removes stale pages instead of keeping them as the default
     * POSITION_UNCHANGED would.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = recyclerViews.indexOf(`object`)
        return if (index >= 0) index else PagerAdapter.POSITION_NONE
    }

    /**
     * Only the first pageCount × 12 categories get a page, and pages past the data are blank. A
     * pageCount of zero throws ArithmeticException at the remainder below.
     */
    fun addCategories(
        newCategories: ArrayList<Category>,
        pageCount: Int,
        selectedCatgoryId: String = ""
    ) {

        this@CategoryPagerAdapter.categories.clear()
        this.recyclerViews.clear()
        this@CategoryPagerAdapter.categories.addAll(newCategories)

        val itemsPerRecyclerView = 12
        var startIndex = 0
        val extra = this@CategoryPagerAdapter.categories.size % pageCount
        for (i in 0 until pageCount) {
            // Example: 30 categories with pageCount 3 give slices 0–12, 12–24 and 24–30, so pages
            // of 12, 12 and 6. A fourth page would get an empty slice.
            val endIndex = startIndex + min(itemsPerRecyclerView, newCategories.size - startIndex)
            var subList = ArrayList(newCategories.subList(startIndex, endIndex))
            val recyclerView = createRecyclerView(4, selectedCatgoryId, subList)
            this.recyclerViews.add(recyclerView)
            LogUtils.e("list  $i has ${subList.size} items")
            startIndex = endIndex
        }

        notifyDataSetChanged()
    }

    /**
     * spanCount is not read here; updateRecyclerItems works out the column count.
     */
    fun addGroup(
        groups: ArrayList<OrderSplit>,
        pageCount: Int,
        spanCount: Int=2
    ) {

        this.group.clear()
        this.recyclerViews.clear()
        this.group.addAll(groups)
        this.pageCount=pageCount
        updateRecyclerItems(pageCount)

    }

    /**
     * Only appends to recyclerViews, so every caller clears the list first, including the rebuild
     * after each tap on a group item.
     */
    private fun updateRecyclerItems(pageCount: Int){

        val itemsPerRecyclerView = 10
        var spanCount = 0
        var startIndex = 0

        for (i in 0 until pageCount) {

            val endIndex = startIndex + min(itemsPerRecyclerView, group.size - startIndex)
            var subList = ArrayList(group.subList(startIndex, endIndex))
            // One column per item, at most five columns
            if (subList.size>itemsPerRecyclerView) {
                spanCount=5
            } else if(subList.size>0){
                // Example: 23 groups over 3 pages give slices of 10, 10 and 3, so 5, 5 and 3
                // columns. An empty slice keeps the previous value, but its page gets no layout
                // manager anyway.
                spanCount= if (subList.size<5)  subList.size else 5
            }

            val recyclerView = createGroupRecyclerView(spanCount, subList)
            this.recyclerViews.add(recyclerView)
            LogUtils.e("group list has ${subList.size} items")
            startIndex = endIndex

        }

        notifyDataSetChanged()
    }

    private fun createGroupRecyclerView(
        spanCount: Int,
        items: ArrayList<OrderSplit> = ArrayList()
    ): RecyclerView {

        val recyclerView = RecyclerView(context)

        if (group != null && group.size > 0 && items != null && items.size > 0) {

            val snapHelper: SnapHelper = LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView)

            // A tap removes the tapped entry from group and rebuilds all pages, so later entries
            // move forward and the last page may become blank.
            val adapter = SplitGroupAdapter(items, canRemoveItem = false, recyclerviewItemClickListener = object : RecyclerViewItemClickListener {

                override fun onItemClick(position: Int, data: Any?) {
                    group.remove(data)
                    recyclerViews.clear()
                    updateRecyclerItems(pageCount)
                }
            })

            recyclerView.layoutManager = GridLayoutManager(context, spanCount)
            recyclerView.adapter = adapter

        }

        return recyclerView
    }

    private fun createRecyclerView(
        spanCount: Int,
        selectedCatgoryId: String = "",
        items: ArrayList<Category> = ArrayList()
    ): RecyclerView {
        val recyclerView = RecyclerView(context)

        // An empty slice yields a blank RecyclerView with no adapter or layout manager.
        if (categories != null && categories.size > 0 && items != null && items.size > 0) {

            val adapter = CategoryAdapter(items, object : RecyclerViewItemClickListener {

                override fun onItemClick(position: Int, data: Any?) {
                    recyclerViewItemClickListener.onItemClick(position, data)
                }
            })
            adapter.selectedCategoryId = selectedCatgoryId

            recyclerView.layoutManager = GridLayoutManager(context, spanCount)
            recyclerView.adapter = adapter

        }
        return recyclerView
    }

    /**
     * Pages are built in addCategories or addGroup, never here. This only attaches the stored
     * view, which also serves as the page's key object.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = recyclerViews[position]
        container.addView(recyclerView)
        return recyclerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }



}
