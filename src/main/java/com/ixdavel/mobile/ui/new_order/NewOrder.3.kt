package com.ixdavel.mobile.ui.new_order

import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdavel.mobile.adapter.CategoryPagerAdapter
import com.ixdavel.mobile.adapter.ProductsAdapter
import com.ixdavel.mobile.adapter.SubCategoryAdapter
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.PrintSetting
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.printer.SunmiPrinter
import com.ixdavel.mobile.printer.ZoneRichPrinter
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Screen for building or editing an order: category and product pickers, customer search, delivery
 * charge and printer handles.
 */
class NewOrder : AppCompatActivity() {
    private var myApp = MyApp.ourInstance

    private lateinit var progressBarDialog: AlertDialog
    private lateinit var tvSelectedItem: TextView

    private var etFirstName: MaterialAutoCompleteTextView? = null

    private lateinit var subCategoryAdapter: SubCategoryAdapter
    private lateinit var productsAdapter: ProductsAdapter
    private lateinit var categoryPagerAdapterDuplicate: CategoryPagerAdapter
    private lateinit var categoryPagerAdapter: CategoryPagerAdapter


    var filteredProductItems = ArrayList<Product>()
    val objects = ArrayList<Any>()
    private var orderType: String? = null
    var orderTypeModel: OrderType? = null
    var rvProduct: RecyclerView? = null
    var rvSubCategories: RecyclerView? = null

    lateinit var printSettings: List<PrintSetting>
    lateinit var printers: ArrayList<Printer>


    private var saveSelectedCategory: Category? = null
    val customers = ArrayList<Customer>()

    var selectedCustomer: Customer? = null
    var selectedSplit: OrderSplit? = null
    private var order: Order? = null
    var _order_id = 0
    var viewPager: ViewPager? = null
    var vpCat: ViewPager? = null

    private var shouldFetchDeliveryCharge = false
    private var deliveryCharge = 0f
    var deliveryChargeTypeOption: SiteSetting? = null

    private var stripe_private_key: String? = null
    private var stripe_public_key: String? = null

    var sunmiPrinter: SunmiPrinter? = null
    var zoneRichPrinter: ZoneRichPrinter? = null

    private fun initViews() {
        progressBarDialog = CommonFunctions.customProgressDialog(this@NewOrder)

        printSettings = myPreferences.getPrintSetting()
        appDatabase = myApp.getAppDatabase()
        if (myPreferences.loggedInAdmin != null) {
            selectedBusiness = myPreferences.loggedInAdmin!!.selected_business!!
            selectedBusiness.printers?.let {
                printers = it
            }
        }


        // A business with an s_account_id uses the fixed key pair; any other business uses its own
        // live keys.
        if (!Validators.isNullOrEmpty(selectedBusiness.s_account_id) &&
            !Validators.isNullOrEmpty("YOUR_STRIPE_PUBLISHABLE_KEY")
        ) {
            stripe_private_key = "YOUR_STRIPE_SECRET_KEY"
            stripe_public_key = "YOUR_STRIPE_PUBLISHABLE_KEY"
        } else {
            stripe_private_key = selectedBusiness.stripe_private_key_live
            stripe_public_key = selectedBusiness.stripe_public_key_live
        }

        // A missing or empty order type falls back to dine in, and the model is set to match.
        if (toNonNullString(orderType) == "") {
            orderType = DINE_IN
            orderTypeModel = OrderType(DINE_IN, "Dine In")
        }

        subCategoryAdapter = SubCategoryAdapter(ArrayList()) { position, data ->
            saveSelectedCategory = data as Category
            tvSelectedItem.text = "Items - ${saveSelectedCategory?.name}"
            fetchProductList(toNonNullString(saveSelectedCategory?.id))

        }
        // The category pickers behave alike: a pick updates the heading and reloads products for
        // that category id.
        categoryPagerAdapter =
            CategoryPagerAdapter(this@NewOrder, object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    saveSelectedCategory = data as Category
                    tvSelectedItem.text = "Items - ${saveSelectedCategory?.name}"
                    fetchProductList(toNonNullString(saveSelectedCategory?.id))
                }
            })

        // vpCat gets its own adapter instance rather than sharing the one on viewPager.
        categoryPagerAdapterDuplicate =
            CategoryPagerAdapter(this@NewOrder, object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    saveSelectedCategory = data as Category
                    tvSelectedItem.text = "Items - ${saveSelectedCategory?.name}"
                    fetchProductList(toNonNullString(saveSelectedCategory?.id))
                }
            })

        viewPager?.adapter = categoryPagerAdapter
        vpCat?.adapter = categoryPagerAdapterDuplicate

        productsAdapter = ProductsAdapter(filteredProductItems, { position, data ->
            onProductItemClicked(data as Product)
        }, { position, data ->

            // Runs off the main thread since it works on the database
            lifecycleScope.launch(Dispatchers.IO) {
                onItemClickedMinus(data as Product, position)
            }
        })



        // Products are shown three per row.
        val gridLayoutManager = GridLayoutManager(this@NewOrder, 3)
        rvProduct?.layoutManager = gridLayoutManager
        rvProduct?.adapter = productsAdapter
        rvSubCategories?.adapter = subCategoryAdapter

        // With automatic delivery charge the order is loaded only after the charge arrives, so
        // totals include it. The !! is reached only when shouldFetchDeliveryCharge is true.
        if (shouldFetchDeliveryCharge && deliveryChargeTypeOption!!.value.equals(
                "auto",
                false
            )
        ) {
            fetchDeliveryCharge {
                fetchOffline(true)
                null
            }
        } else if (order != null) {
            // An existing order whose order_type_id is "3" keeps its stored delivery charge
            // instead of fetching a new one.
            shouldFetchDeliveryCharge = order!!.order_type_id.equals("3", true)
            Log.e("Abc", "" + shouldFetchDeliveryCharge)
            if (shouldFetchDeliveryCharge) {
                deliveryCharge = order!!.delivery_charge
            }
            fetchOffline(true)

        }

        loadSettings()
        setListener()
        fetchCategoryList()
        initOrderSidebar()

        setUpPaymentMethods()


    }

    /**
     * Runs on the IO dispatcher because it reads and writes the database. Above 1 it lowers the
     * quantity by one; at 1 it removes the item, but not once the order or its split has payments.
     */
    fun onItemClickedMinus(product: Product,position: Int) {

        var orderItem = appDatabase.orderItemDao().getListOfItemsByProductId(_order_id, product.id)
        if (!orderItem.isNullOrEmpty()) {

            orderItem[0].shouldEdit = true
            if (orderItem[0].shouldEdit) {
                if (orderItem[0].quantity > 1) {
                    orderItem[0].quantity -= 1
                    editProduct(position, "quantity_modified_minus", orderItem[0])
                } else {

                    // Taken before the item is deleted, so it reflects the order as it stood.
                    val isReturn = isValidToPlaceOrder().not()
                    if (order!!.total_paid > 0f) {
                        showCustomToast(this@NewOrder, "Cannot change in paid order")
                        return
                    }

                    if (orderItem[0]._order_split_id > 0 && selectedSplit!!.paid_amount > 0) {
                        showCustomToast(this@NewOrder, "Cannot change in paid split group")
                        return
                    }
                    if (isReturn) {
                        fetchOrderOfflineRxJava()
                    }
                    // Drops the item from the sidebar list as well; a missing item (-1) is
                    // ignored.
                    val index = objects.indexOf(orderItem[0])
                    if (index != -1) {
                        objects.removeAt(index)
                    }
                    appDatabase.orderItemDao().delete(orderItem[0])
                    // The split total is recomputed after the delete so it no longer counts this
                    // item.
                    if (orderItem[0]._order_split_id > 0) {
                        appDatabase.orderSplitDao().updateTotalAmount(
                            orderItem[0]._order_id,
                            orderItem[0]._order_split_id
                        )
                    }
                    // Sends the removal on so the stored order matches.
                    uploadOrderAsyncTaskRxJava(orderItem[0])
                }

            }

        }

    }

    private fun setAdapterForSearchName() {
        etFirstName!!.apply {
            setOnItemClickListener { adapterView, view, i, l ->
                try {
                    // Maps the chosen suggestion back to the customers list by equality; -1 means
                    // it is no longer there.
                    val indext = customers.indexOf(adapterView.getItemAtPosition(i))
                    if (indext != -1) {
                        selectedCustomer = customers[indext]
                        displayCustomerDetails(false)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Suggestions start after three typed characters.
            setThreshold(3)
            fetchCustomerList(this@apply)
        }


    }

    /**
     * Drops printer callbacks and the activity reference so the destroyed screen is not kept
     * alive. Both printers must be set here, or the !! throws.
     */
    private fun clearPrinterVariable() {
        sunmiPrinter!!.unBindService(this)
        sunmiPrinter!!.setPrintBlockBill(null)
        sunmiPrinter = null;
        zoneRichPrinter!!.apply {
            printBlockBill = null
            activity = null
            zonerich = null
        }
        zoneRichPrinter = null

    }

    override fun onDestroy() {
        super.onDestroy()
        clearPrinterVariable()
    }




}
