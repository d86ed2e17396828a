package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.ProductsAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.data.relations.OrderWithItems
import com.ixdavel.mobile.model.OrderCharges
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.getInstanceDiscount
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity(){
    private var etSearch: TextView? = null
    private var products = ArrayList<Product>()
    private var allProducts = ArrayList<Product>()
    private val orderSplits = ArrayList<OrderSplit>()
    internal var _order_id: Int = 0
    var order: Order? = null
    private var orderWithItems: OrderWithItems? = null
    internal var txtNoData: TextView? = null
    internal var searchProductsAdapter: ProductsAdapter? = null
    internal var selectedSplit: OrderSplit? = null
    internal val orderCharges = ArrayList<OrderCharges>()
    internal var cartGrandTotal: Float = 0.0f
    private fun paymentProcess() {
        lifecycleScope.launch(Dispatchers.IO){
            // If no row is found, the previously held order is reused. If that is also null, the
            // order!! calls below throw.
            val orderWithItem =
                myApp.appDatabase.orderDao().orderWithItems(_order_id)
            if (orderWithItem != null) {
                order = orderWithItem.order
                order!!.order_payments = orderWithItem.orderPayments
            }
            Log.e("paymentProcess", "cashPaymentcashPayment " + order?.total)
            // Statuses "5" and "10" are never re-evaluated here, but the order is still written
            // back below. "5" is the status this method labels "Order Completed".
            if (order!!.order_status_id != "5" && order!!.order_status_id != "10") {
                // An empty order is checked first, so a total of 0 with nothing paid never reaches
                // the payment checks.
                if (order!!.total == 0.0f) {
                    //orders has not any items
                    order!!.order_status_id = "1"
                    order!!.order_status = "Taking Order"
                } else if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1) {
                    if (orderCompleteAuto)
                    {
                        order!!.order_status_id = "5"
                        order!!.order_status = "Order Completed"
                    } else {
                        // Status "6" is left as is rather than replaced by "Order Paid".
                        if (order!!.order_status_id != "6") {
                            order!!.order_status_id = "4"
                            order!!.order_status = "Order Paid"
                        }
                    }
                } else if (order!!.total_paid > 0) {
                    order!!.order_status_id = "7"
                    order!!.order_status = "Part Payment Received"
                } else if (Validators.isNullOrEmpty(order!!.order_action_id)) {
                    order!!.order_status_id = "1"
                    order!!.order_status = "Taking Order"
                } else {
                    // Status "3" is left as is. Any other status with an action id becomes "Order
                    // Taken".
                    if (order!!.order_status_id != "3") {
                        order!!.order_status_id = "2"
                        order!!.order_status = "Order Taken"
                    }
                }

                LogUtils.e("Updating TABLE onrefresh order status ${order!!.order_status}")
                // The timestamp is refreshed only when the status was re-evaluated.
                order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
            }
            appDatabase.orderDao().update(order)

            if (selectedSplit != null) {
                if (selectedSplit != null) {
                    // The split's paid amount is reloaded from stored payments, so earlier
                    // in-memory values are replaced.
                    selectedSplit!!.paid_amount = appDatabase.orderPaymentDao()
                        .getSplitTotalPaidAmount(_order_id, selectedSplit!!._id)
                }
                var unpaidSplitindex=-1
                Log.e("selectedSplit", "paid_amountpaid_amount " + selectedSplit!!.total + " paid_amount " + selectedSplit!!.paid_amount + " total order amount " + order?.total + " totalpaid " + order?.total_paid)
                // Once the selected split counts as paid, every split is deselected and the first
                // split that is not paid becomes the new selection. If all are paid, the selection
                // is unchanged and no split is marked selected.
                if (CommonFunctions.orderPaymentStatus(selectedSplit!!.total, selectedSplit!!.paid_amount) == 1
                ) {
                    for (i in orderSplits.indices) {
                        orderSplits[i].selected = false

                        Log.e("selectedSplit", "selectedSplitselectedSplit " + selectedSplit?._id + " orderSplits " + orderSplits[i]._id)
                        if (CommonFunctions.orderPaymentStatus(
                                orderSplits[i].total,
                                orderSplits[i].paid_amount
                            ) == 1
                            || (selectedSplit != null && orderSplits[i]._id == selectedSplit!!._id)
                        ) {
                            if (selectedSplit != null && orderSplits[i]._id == selectedSplit!!._id) {
                                // The just-paid split is marked fully paid in memory, so it is
                                // never picked as the next unpaid split.
                                orderSplits[i].paid_amount = orderSplits[i].total
                            }
                        } else {
                            if (unpaidSplitindex == -1) {
                                unpaidSplitindex = i
                            }
                        }
                    }

                    if (unpaidSplitindex != -1) {
                        orderSplits[unpaidSplitindex].selected = true
                        selectedSplit = orderSplits[unpaidSplitindex]
                    }
                }

                // This persists whichever split is selected after the step above: the next unpaid
                // split if one was found, otherwise the one just paid.
                appDatabase.orderSplitDao().update(selectedSplit)
                val remainingBalance =
                    order!!.total - order!!.total_paid

                withContext(Dispatchers.Main) {
                    Log.e("selectedSplit", "remainingBalance $remainingBalance next split $unpaidSplitindex")
                }
            }

        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("onActivityResult", "onActivityResultonActivityResult $resultCode requestCode ${requestCode}")
    }
    fun openSearchDialog(view: View) {
        val dialog = Dialog(this, R.style.RightToLeftDialogStyle)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_search_item)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        val txtNoData = dialog.findViewById<TextView>(R.id.txtNoData)
        val rvSearchProducts = dialog.findViewById<RecyclerView>(R.id.rvSearchProducts)
        val imgClear = dialog.findViewById<ImageView>(R.id.imgClear)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)


        searchProductsAdapter = ProductsAdapter(
            mutableListOf(),
            true,
            { position, data ->
                onProductItemClicked(data as Product)
            },
            { position, data ->
                onItemClickedMinus(data as Product, position)
            }
        )
        rvSearchProducts.adapter = searchProductsAdapter

        etSearch?.addTextChangedListener(SearchTextWatcher(imgClear,this , txtNoData))

        // Set after the watcher is attached so it runs once with an empty query.
        etSearch?.setText("")

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setOnDismissListener {
            // Cleared so nothing keeps using the adapter of a closed dialog. A new adapter is
            // built each time the dialog opens.
            searchProductsAdapter = null
        }
        imgClear.setOnClickListener {
            etSearch?.setText("")
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    internal fun searchItems(
        textToSearch: String = "",
        tvErrorMessage: TextView
    ): ArrayList<Product> {
        // An empty query returns the current products list, not allProducts, and leaves the error
        // view as it is.
        if (textToSearch.isEmpty()) return products
        val searchedRest = ArrayList<Product>()
        allProducts.forEach { restaurant ->
            if (restaurant.name != null) {
                val searcheRestName: String =
                    restaurant.name.toNonNullString().lowercase()
                        .trim()
                // The match is a case-insensitive substring of the trimmed name. For example, "
                // tea " matches "Green Tea".
                val paramName: String =
                    textToSearch.lowercase(Locale.getDefault()).trim { it <= ' ' }
                val isvalid: Boolean = searcheRestName.contains(paramName)
                if (isvalid) {
                    searchedRest.add(restaurant)
                }
            }
        }
        if (searchedRest.isEmpty()) {
            tvErrorMessage.visibility = View.VISIBLE
        } else {
            tvErrorMessage.visibility = View.GONE
        }
        return searchedRest
    }

    private fun openDiscountDialog(title: String= "", isFromWhichTask: String="")
    {
        // Charges are handed over as JSON. With no order, the subtotal passed is 0.
        val dialog = getInstanceDiscount(
            this,
            title,
            isFromWhichTask,
            Gson().toJson(orderCharges),
            order?.sub_total ?: 0.0f,
            cartGrandTotal
        )

        dialog.show(supportFragmentManager, "discount_dialog")

        // Listen for the dialog result
        dialog.setDialogDismissListener(DiscountDialogDismissListener(isFromWhichTask, this))
    }


}
