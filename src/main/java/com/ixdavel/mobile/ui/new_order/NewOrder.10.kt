package com.ixdavel.mobile.ui.new_order

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.SubCategoryAdapter
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.setSafeOnClickListener
import com.google.android.material.appbar.AppBarLayout
import com.make.dots.dotsindicator.DotsIndicator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {
    private var appBarLayout: AppBarLayout? = null
    private var clToolbarSearch: ConstraintLayout? = null
    private var constCat: ConstraintLayout? = null
    private var constraintLayout4: ConstraintLayout? = null
    private var constraintLayout6: ConstraintLayout? = null
    private var etToolbarSearch: TextView? = null
    var imgBack: ImageView? = null
    private var imgToolbarClear: ImageView? = null
    var indicator: DotsIndicator? = null
    private var order: Order? = null
    var orderType: String? = null
    var orderTypeModel: OrderType? = null
    private var rlPrint: RelativeLayout? = null
    private var rlSendOrder: RelativeLayout? = null
    var rvSubCategories: RecyclerView? = null
    private var saveSelectedCategory: Category? = null
    var subCategoryAdapter: SubCategoryAdapter? = null
    private var tvNewOrderTitle: TextView? = null
    var tvProductCategories: TextView? = null
    var tvProductCategories1: TextView? = null
    private lateinit var tvSelectedItem: TextView
    var tvSubProductCategories: TextView? = null
    var viewPager: ViewPager? = null
    var vpCat: ViewPager? = null
    var filteredItems = ArrayList<Category>()

    val categories = ArrayList<Category>()
    private val subCategories = ArrayList<Category>()

    private var prepLocationList: ArrayList<PrepLocation>? = null

    private fun setListener() {
        constraintLayout4!!.setSafeOnClickListener { onOptionClick(constraintLayout4!!) }

        imgBack!!.setOnClickListener {
            it.disableForOneSecond()
            tvProductCategories?.setTextColor(ContextCompat.getColor(this, R.color.white))
            tvProductCategories1?.setTextColor(ContextCompat.getColor(this, R.color.white))
            tvSubProductCategories?.visibility = View.GONE
            imgBack?.visibility = View.GONE
            rvSubCategories?.visibility = View.GONE
            viewPager?.visibility = View.VISIBLE
            vpCat?.visibility = View.VISIBLE
            // The indicator is made visible only when there are more than 12 filtered categories.
            // Otherwise its visibility is left unchanged.
            if (filteredItems.size > 12) {
                indicator?.visibility = View.VISIBLE
            }
        }

        // verticalOffset is zero or negative. Only an exact match with totalScrollRange counts as
        // collapsed, so any partial collapse shows the expanded layout.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            // Toolbar fully collapsed
            if (Math.abs(verticalOffset) == appBarLayout.totalScrollRange) {
                tvNewOrderTitle?.visibility = View.GONE
                clToolbarSearch?.visibility = View.VISIBLE
                constCat?.visibility = View.VISIBLE
                constraintLayout6?.visibility = View.GONE
                tvProductCategories1?.visibility = View.VISIBLE
                tvProductCategories?.visibility = View.GONE
            } else {
                tvNewOrderTitle?.visibility = View.VISIBLE
                clToolbarSearch?.visibility = View.GONE
                constCat?.visibility = View.GONE
                constraintLayout6?.visibility = View.VISIBLE
                tvProductCategories1?.visibility = View.GONE
                tvProductCategories?.visibility = View.VISIBLE
            }
        })

        imgToolbarClear!!.setOnClickListener {
            it.disableForOneSecond()
            // Clearing the text does not hide the clear icon by itself, so it is hidden on the
            // next line.
            etToolbarSearch?.text = null
            imgToolbarClear?.visibility = View.GONE
        }

        rlSendOrder!!.setOnClickListener {
            it.disableForOneSecond()
            sendOrder()
        }

        rlPrint!!.setOnClickListener {
            it.disableForOneSecond()
            printOrder()
        }
    }

    fun fetchCategoryList() {
        // Runs on the IO dispatcher and changes categories and filteredItems off the main thread.
        // Only selectedCatgory is switched to Main, because it touches views.
        lifecycleScope.launch(Dispatchers.IO) {
            // A new list is made on every call, and a null DAO result becomes an empty list.
            prepLocationList = ArrayList()
            prepLocationList!!.addAll(appDatabase.prepLocationDao().list() ?: emptyList())

            Log.e("order type::$orderType", "")

            categories.clear()
            categories.addAll(myApp.categories)

            // A null or empty orderType skips the per-type DAO queries and uses every category
            // from myApp.
            if (!Validators.isNullOrEmpty(orderType)) {
                val tempCategories = arrayListOf<Category>()
                filteredItems.clear()
                // orderType is matched as a string, ignoring case, against "1", "2", "3" and "5".
                // Any other non-empty value leaves filteredItems cleared and empty.
                if (orderType.equals("2", true)) {
                    val categories = appDatabase.categoryDao().collectionCategory(true)
                    categories?.let {
                        for (categoryWithChildren in it) {
                            val category = categoryWithChildren!!.category!!
                            // Each category object is modified in place. Its children are replaced
                            // by a new list holding only the entries whose disabled is false.
                            category.children = categoryWithChildren.children as ArrayList<Category>
                            val childs = arrayListOf<Category>()
                            for (item in category.children!!) {
                                if (!item.disabled)
                                    childs.add(item)
                            }
                            category.children = childs
                            tempCategories.add(category)
                        }
                    }
                    filteredItems.addAll(tempCategories)
                } else if (orderType.equals("3", true)) {
                    val categories = appDatabase.categoryDao().deliveryCategory(true)
                    // Unlike the "2" branch, which skips a null result through let, a null DAO
                    // result here throws.
                    for (categoryWithChildren in categories!!) {
                        val category = categoryWithChildren!!.category!!
                        category.children = categoryWithChildren.children as ArrayList<Category>
                        val childs = arrayListOf<Category>()
                        for (item in category.children!!) {
                            if (!item.disabled)
                                childs.add(item)
                        }
                        category.children = childs
                        tempCategories.add(category)
                    }
                    filteredItems.addAll(tempCategories)
                } else if (orderType.equals("1", true)) {
                    val categories = appDatabase.categoryDao().dineInCategory(true)
                    for (categoryWithChildren in categories!!) {
                        val category = categoryWithChildren!!.category!!
                        category.children = categoryWithChildren.children as ArrayList<Category>
                        val childs = arrayListOf<Category>()
                        for (item in category.children!!) {
                            if (!item.disabled)
                                childs.add(item)
                        }
                        category.children = childs
                        tempCategories.add(category)
                    }
                    filteredItems.addAll(tempCategories)
                } else if (orderType.equals("5", true)) {
                    val categories = appDatabase.categoryDao().waitingCategory(true)
                    for (categoryWithChildren in categories!!) {
                        val category = categoryWithChildren!!.category!!
                        category.children = categoryWithChildren.children as ArrayList<Category>
                        val childs = arrayListOf<Category>()
                        for (item in category.children!!) {
                            if (!item.disabled)
                                childs.add(item)
                        }
                        category.children = childs
                        tempCategories.add(category)
                    }
                    filteredItems.addAll(tempCategories)
                }
            } else {
                filteredItems.clear()
                filteredItems.addAll(categories)
            }

            // This reads the class-level list copied from myApp.categories, not filteredItems,
            // because the inner categories values exist only inside their branches. If that list
            // is empty, no category is selected.
            if (categories.size > 0) {
                val category = categories[0]

                withContext(Dispatchers.Main) {
                    selectedCatgory(category)
                }
            }
        }
    }

    fun selectedCatgory(catgory: Category) {
        tvSelectedItem.text = "Items - ${catgory.name}"
        subCategories.clear()
        this.saveSelectedCategory = catgory
        // saveSelectedCategory was just set to catgory, so both refer to the same object. With no
        // children, subCategories stays cleared and the adapter is not notified.
        if (catgory.children != null && saveSelectedCategory!!.children!!.isNotEmpty()) {
            this.subCategories.addAll(saveSelectedCategory!!.children!!)
            subCategoryAdapter?.notifyList(subCategories)
        }
        // orderTypeModel is rebuilt from orderType only when it is already non-null. A null model
        // stays null.
        if (orderTypeModel != null) {
            orderTypeModel = OrderType(orderType)
        }
        fetchProductList(catgory.id)
    }
}
