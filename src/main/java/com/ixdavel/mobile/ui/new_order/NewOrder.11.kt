package com.ixdavel.mobile.ui.new_order

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.OrderOptionMenuAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.model.CheckoutMenuItem
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.Validators
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
 * Order entry screen. Among other things it loads the product lists for a
 * category, sets up the payment methods and builds the order sidebar actions.
 */
class NewOrder  : AppCompatActivity() {

    val myApp = MyApp.ourInstance
    private var discountEnabled = false
    var autoDiscountApplied = false
    var filteredProductItems: ArrayList<Product> = ArrayList<Product>()
    private var products: ArrayList<Product> = ArrayList()
    private var allProducts: ArrayList<Product> = ArrayList()
    private val cartMenuObjects = ArrayList<Any>()
    private val orderActionMenu: ArrayList<CheckoutMenuItem> = ArrayList<CheckoutMenuItem>()
    private var orderActionMenuAdapter: OrderOptionMenuAdapter? = null
    private var order: Order? = null
    var orderTypeModel: OrderType? = null
    val paymentMethods = ArrayList<PaymentMethod>()
    val paymentObjects = ArrayList<Any>()
    var canEditOrder = false


    fun fetchProductList(categoryId: String) {

        // Both lists are replaced on the IO thread. The screen only reads them again after the
        // hand-off to the main thread below.
        lifecycleScope.launch(Dispatchers.IO) {

            products.clear()
            allProducts.clear()

            if (myApp.showBanquetPorducts) {
                when (orderTypeModel?.id) {
                    "1" -> {
                        // A null result leaves products as the empty list cleared above. The other
                        // branches cast the result directly.
                        appDatabase.productDao()!!
                            .listDineinProductByCategory(categoryId, 1)?.let {
                                // The cast needs the DAO to return an ArrayList at runtime; any
                                // other List type throws ClassCastException.
                                products = it as ArrayList<Product>
                            }
                        allProducts =
                            appDatabase.productDao()!!.listDineinProductByCategory(1) as ArrayList<Product>
                    }

                    "3" -> {
                        products = appDatabase.productDao()!!
                            .listDeliveryProductByCategory(categoryId, 1) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listDeliveryProductByCategory(1) as ArrayList<Product>
                    }

                    "2", "4", "5" -> {
                        products = appDatabase.productDao()!!
                            .listCollectionProductByCategory(categoryId, 1) as ArrayList<Product>
                        allProducts = appDatabase.productDao()!!
                            .listCollectionProductByCategory(1) as ArrayList<Product>
                    }

                    else -> {
                        products = appDatabase.productDao()!!
                            .listByCategory(categoryId, 1) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listBanquetProductByCategory(1) as ArrayList<Product>
                    }
                }
            } else {

                when (orderTypeModel?.id) {
                    "1" -> {
                        products = appDatabase.productDao()!!
                            .listDineinProductByCategory(categoryId) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listDineinProductByCategory() as ArrayList<Product>
                    }

                    "3" -> {
                        products = appDatabase.productDao()!!
                            .listDeliveryProductByCategory(categoryId) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listDeliveryProductByCategory() as ArrayList<Product>

                    }

                    "2", "4", "5" -> {
                        products = appDatabase.productDao()!!
                            .listCollectionProductByCategory(categoryId) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listCollectionProductByCategory() as ArrayList<Product>
                    }

                    else -> {
                        products =
                            appDatabase.productDao()!!.listByCategory(categoryId) as ArrayList<Product>
                        allProducts = appDatabase.productDao()!!.list() as ArrayList<Product>
                    }
                }
            }

            // selected_price depends on the order type, so it is recomputed on every load before
            // the lists reach the UI.
            products.forEach { p ->
                p.selected_price = myApp.calculatedProductPrice(
                    orderTypeModel?.id, p
                )
            }
            allProducts.forEach { p ->
                p.selected_price = myApp.calculatedProductPrice(
                    orderTypeModel?.id, p
                )
            }
            filteredProductItems.clear()
            // From here filteredProductItems and products are the same list object, so a later
            // change to either shows in both. The clear above empties the previous list, which may
            // be an earlier products list.
            filteredProductItems = products

            withContext(Dispatchers.Main) {
                fetchProductListOnMain(this@NewOrder, categoryId)
            }

        }
    }

    private fun setUpPaymentMethods() {
        // Cleared synchronously, so the lists stay empty until the IO load finishes.
        paymentMethods.clear()
        paymentObjects.clear()

        // Method "2" is always listed; "9" and "10" are added only for businesses with
        // merchant_service. selectedBusiness must be non-null here.
        val ids = ArrayList<String>()
        ids.add("2")
        if (selectedBusiness!!.merchant_service) {
            ids.add("9")
            ids.add("10")
        }

        lifecycleScope.launch(Dispatchers.IO) {
            val pMethods = appDatabase.paymentMethodDao()!!.list(ids)
            // Cash ("1") is loaded on its own and passed separately from the other methods.
            val cashPaymentMethod = appDatabase.paymentMethodDao()!!.view("1")
            appDatabase.paymentMethodDao()!!.view("3")


            // background to main
            withContext(Dispatchers.Main) {
                setUpPaymentMethodsOnMain(
                    cashPaymentMethod,
                    this@NewOrder, pMethods
                )
            }
        }

    }

    private fun initOrderSidebarAction() {
        // Cleared first so repeated calls rebuild the menu instead of appending duplicates.
        orderActionMenu.clear()

        if (MyApp.userPermission != null)
            // Discount appears only when the user may list discounts, discounts are enabled, no
            // automatic discount is applied, the order is editable and its payment status is not
            // 0. If all flags pass, order must be non-null.
            if (MyApp.userPermission!!.discount!!.actions.list && discountEnabled && !autoDiscountApplied && canEditOrder)
                if (CommonFunctions.orderPaymentStatus(
                        order!!.total,
                        order!!.total_paid
                    ) != 0
                ) {
                    orderActionMenu.add(
                        CheckoutMenuItem(
                            "Discount",
                            "discount",
                            R.drawable.icon_discount
                        )
                    )
                }

        if (order != null && MyApp.userPermission != null) {
            // a partly paid order can only be split when it already has a split type
            if (MyApp.userPermission!!.split_bill!!.actions.list && (order!!.total_paid == 0.toFloat() || !Validators.isNullOrEmpty(
                    order!!.split_type
                ))
            ) {
                if (canEditOrder) {
                    // Exact float comparison: Split Bill is offered only when no discount, service
                    // charge, gratuity or delivery charge is on the order.
                    if (order!!.discount == 0.toFloat() && order!!.service_charge == 0.toFloat() && order!!.gratuity == 0.toFloat() && order!!.delivery_charge == 0.toFloat()) {
                        orderActionMenu.add(
                            CheckoutMenuItem(
                                "Split Bill",
                                "split",
                                R.drawable.icon_split
                            )
                        )
                    }
                }
            }
        }

        // Send and Print are always offered and always come after the conditional entries.
        orderActionMenu.add(CheckoutMenuItem("Send", "send_order", R.drawable.icon_send))
        orderActionMenu.add(CheckoutMenuItem("Print", "print_order", R.drawable.icon_printer))

        cartMenuObjects.clear()
        cartMenuObjects.addAll(orderActionMenu)
        // With no adapter yet, the lists are updated but nothing is redrawn.
        orderActionMenuAdapter?.notifyDataSetChanged()
    }
}
