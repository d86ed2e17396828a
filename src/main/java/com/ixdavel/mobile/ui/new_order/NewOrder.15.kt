package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.OrderChargesAdapter
import com.ixdavel.mobile.adapter.OrderItemsAdapter
import com.ixdavel.mobile.adapter.OrderOptionMenuAdapter
import com.ixdavel.mobile.adapter.PaymentMethodSelectionAdapter
import com.ixdavel.mobile.adapter.SplitGroupAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.OrderCharges
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.convertToDate
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.getCurrencySymbol
import com.ixdavel.mobile.utils.getDINE_IN
import com.ixdavel.mobile.utils.openConfirmationDialogCOMMON
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import com.tiffintom.interface_.RecyclerviewItemClickListenerWithTag
import java.util.Calendar
import java.util.Locale

class NewOrder : AppCompatActivity() {
    private var order : Order?  = null

    val objects = ArrayList<Any>()
    private val cartMenuObjects = ArrayList<Any>()
    private val orderSplits = ArrayList<OrderSplit>()
    val paymentObjects = ArrayList<Any>()
    private var rvCartSelectedItems : RecyclerView? = null
    private var orderActionMenuAdapter: OrderOptionMenuAdapter? = null
    var orderItemsAdapter: OrderItemsAdapter? = null
    var chargesAdapter: OrderChargesAdapter? = null
    var paymentAdapter: PaymentMethodSelectionAdapter? = null
    var splitGroupAdapter: SplitGroupAdapter? = null
    var selectedSplit: OrderSplit? = null
    private var clAddItems: ConstraintLayout? = null
    var cartGrandTotal = 0f
    var tvCartTotal : TextView? = null
    var tvRemainningAmount : TextView? = null
    var rvGuest : RecyclerView? = null
    var rbNotSplittedItem : RadioButton? = null
    var groupSplit : Group? = null
    var tvSplitGroupTotal : TextView? = null
    var tvSplitGroupTotalValue : TextView? = null
    val orderCharges = ArrayList<OrderCharges>()

    /**
     * Builds the full-screen checkout dialog. Several of its views are kept in activity fields so
     * other methods can update them while it is open. The split selection is reset when it closes.
     */
    private fun openCartCheckoutDialog() {
        var selectedPaymentMethod : PaymentMethod? = null
        val cartCheckoutDialog = Dialog(this@NewOrder,R.style.RightToLeftDialogStyle)
        cartCheckoutDialog.setContentView(R.layout.dialog_cart_checkout)
        cartCheckoutDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        cartCheckoutDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        cartCheckoutDialog.setCancelable(true)
        rvGuest = cartCheckoutDialog.findViewById(R.id.rvGuest)
        rbNotSplittedItem = cartCheckoutDialog.findViewById(R.id.rbNotSplittedItem)
        val rvOrderAction = cartCheckoutDialog.findViewById<RecyclerView>(R.id.rvOrderAction)
        groupSplit = cartCheckoutDialog.findViewById(R.id.groupSplit)
        tvRemainningAmount = cartCheckoutDialog.findViewById(R.id.tvRemainningAmount)
        tvSplitGroupTotal = cartCheckoutDialog.findViewById(R.id.tvSplitGroupTotal)
        val tvCartTitle = cartCheckoutDialog.findViewById<TextView>(R.id.tvCartTitle)
        val tvOrderStatus = cartCheckoutDialog.findViewById<TextView>(R.id.tvOrderStatus)
        val txtTime = cartCheckoutDialog.findViewById<TextView>(R.id.txtTime)
        tvSplitGroupTotalValue = cartCheckoutDialog.findViewById(R.id.tvSplitGroupTotalValue)
        rvCartSelectedItems = cartCheckoutDialog.findViewById(R.id.rvCartSelectedItems)
        val rvCheckoutCharges = cartCheckoutDialog.findViewById<RecyclerView>(R.id.rvCheckoutCharges)
        val rvPaymentType = cartCheckoutDialog.findViewById<RecyclerView>(R.id.rvPaymentType)
        val clOptions = cartCheckoutDialog.findViewById<ConstraintLayout>(R.id.clOptions)
        val clStatus = cartCheckoutDialog.findViewById<ConstraintLayout>(R.id.clStatus)
        val btnCartCheckout = cartCheckoutDialog.findViewById<Button>(R.id.btnCartCheckout)
        tvCartTotal = cartCheckoutDialog.findViewById(R.id.tvCartTotal)
        val ivCloseCheckout = cartCheckoutDialog.findViewById<ImageView>(R.id.ivCloseCheckout)
        clAddItems = cartCheckoutDialog.findViewById<ConstraintLayout>(R.id.clAddItems)

        // The total reflects cartGrandTotal at the moment the dialog opens.
        tvCartTotal?.text = "${getCurrencySymbol()}${MyApp.df.format(cartGrandTotal)}"

        // The table, status and elapsed time are shown only for dine-in orders that have a table
        // number.
        if (toNonNullString(order?.table_number) != "") {
            if (toNonNullString(order?.order_type_id) == getDINE_IN()) {
                tvCartTitle.text = toNonNullString(order?.table_number)
                tvOrderStatus.text = toNonNullString(order?.order_status)
                clStatus.visibility = View.VISIBLE
                // Elapsed time is measured from the order's creation to now and is shown only when
                // a creation time exists.
                if(toNonNullString(order?.created_at) != "") {
                    txtTime.visibility = View.VISIBLE
                    val calender = Calendar.getInstance(Locale.getDefault())
                    val created = convertToDate(toNonNullString(order?.created_at))
                    val current = calender.time

                    val time = calculatedTime(created, current )

                    txtTime.text = time
                }
            }
        }

        initOrderSidebarAction()
        orderActionMenuAdapter = OrderOptionMenuAdapter(cartMenuObjects, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                manageCartItemActionsClick(data, cartCheckoutDialog)
            }

        })
        rvOrderAction.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        rvOrderAction.adapter = orderActionMenuAdapter

        orderItemsAdapter = OrderItemsAdapter(objects, object : RecyclerviewItemClickListenerWithTag {
            override fun onItemClick(position: Int, action: String?, data: Any?) {
                try {
                    // Hide the keyboard before handling the tap. A failure is only logged and does
                    // not stop the action.
                    val imm : InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(rvCartSelectedItems?.windowToken, 0)
                } catch ( e : Exception) {
                    e.printStackTrace()
                }
                if(data is OrderItem) {

                    editProduct(position, action, data)
                }else if (data is OrderSplit) {
                    // The split is kept only while it reports itself selected, so tapping a
                    // selected split again clears the selection.
                    selectedSplit = if ((data as OrderSplit).selected) data else null

                    fetchOrderOfflineRxJava()
                }
            }
        }, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                // An invalid order does not return here. The paid-order and paid-split checks
                // below run first, so their toasts take precedence over the list refresh.
                var isReturn = false
                if(data is OrderItem){
                    if (!isValidToPlaceOrder()){
                        isReturn = true
                    }

                    // getOrder() must be non-null here, or this throws.
                    if(getOrder()!!.total_paid > 0.0f) {
                        showCustomToast(this@NewOrder,"Cannot change in paid order")
                        return
                    }

                    // An item with a split id above zero requires selectedSplit to be set, or the
                    // !! throws.
                    if(data._order_split_id > 0)
                        if(selectedSplit!!.paid_amount > 0.0f) {
                            showCustomToast(this@NewOrder,"Cannot change in paid split group")
                            return
                        }

                    // The item is dropped from the list view, then the order is reloaded so the
                    // list matches the stored order again.
                    if(isReturn) {
                        rvCartSelectedItems?.post { Runnable {
                            orderItemsAdapter!!.notifyItemRemoved(position)
                        }.run() }

                        fetchOrderOfflineRxJava()
                        return
                    }

                    uploadOrderAsyncTaskRxJava(data as OrderItem)
                }
            }

        }, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
            }
        })
        rvCartSelectedItems!!.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rvCartSelectedItems?.adapter = orderItemsAdapter

        chargesAdapter = OrderChargesAdapter(orderCharges)
        rvCheckoutCharges?.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rvCheckoutCharges?.adapter = chargesAdapter

        // The first payment method is the default. With an empty list nothing is selected, and
        // checkout stays inert until the user picks one.
        selectedPaymentMethod = if(paymentObjects.isEmpty()) null else paymentObjects[0] as PaymentMethod
        paymentAdapter = PaymentMethodSelectionAdapter(paymentObjects, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                selectedPaymentMethod = data as PaymentMethod?
            }
        })
        rvPaymentType.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        rvPaymentType.adapter = paymentAdapter

        splitGroupAdapter = SplitGroupAdapter(orderSplits, false, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                // isActivated is reset first, so the check below is true only if notSplittedItem()
                // set it again.
                rbNotSplittedItem?.isActivated = false
                if (rbNotSplittedItem!!.visibility == View.VISIBLE) {
                    notSplittedItem()
                }

                if(rbNotSplittedItem!= null && rbNotSplittedItem!!.isActivated) {
                    // The remaining balance is total minus amount paid, e.g. 50.00 - 20.00 =
                    // 30.00.
                    val remangingBalance = getOrder()!!.total - getOrder()!!.total_paid
                    tvSplitGroupTotal?.text = "Unpaid Amount Remaining: "
                    tvSplitGroupTotalValue?.text = "${getCurrencySymbol()}${MyApp.df.format(remangingBalance)}"

                    setSplitOrderItems(data as OrderSplit?)
                    return
                }

                tvSplitGroupTotal?.text = "Bill Split: ${(data  as OrderSplit?)?.group_name}"
                tvSplitGroupTotalValue?.text = "${(data  as OrderSplit?)?.total}"
                setSplitOrderItems(data as OrderSplit?)
            }
        })
        rvGuest?.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        rvGuest?.adapter = splitGroupAdapter

        clOptions.setOnClickListener {
            // The control is briefly disabled so a double tap cannot trigger the action twice.
            it.disableForOneSecond()
            onOptionClick(clOptions)
        }

        btnCartCheckout.setOnClickListener {
            it.disableForOneSecond()
            // With no payment method available or chosen, the tap does nothing.
            if(selectedPaymentMethod != null) {
                // A split order needs a chosen split group, and that group must not already be
                // fully paid.
                if(!Validators.isNullOrEmpty(order?.split_type)) {
                    if(selectedSplit == null){
                        openConfirmationDialogCOMMON(this, "Please add item in group before payment")
                        return@setOnClickListener
                    }

                    // Status 1 from orderPaymentStatus blocks payment, as the error text says.
                    if(CommonFunctions.orderPaymentStatus(selectedSplit!!.total, selectedSplit!!.paid_amount) == 1) {
                        openConfirmationDialogCOMMON(this, "Error", "Cannot pay in paid ${selectedSplit!!.group_name}", "Close")
                        return@setOnClickListener
                    }
                }
                initPayment(selectedPaymentMethod!!, cartCheckoutDialog)
            }

        }

        ivCloseCheckout.setOnClickListener {
            it.disableForOneSecond()
            cartCheckoutDialog.dismiss()
        }

        // Adding items closes the dialog and returns to the order screen.
        clAddItems?.setOnClickListener {
            it.disableForOneSecond()
            cartCheckoutDialog.dismiss()
        }

        when {
            // "person" is matched ignoring case. Any other non-empty split type takes the next
            // branch. An empty split type leaves the split views as the layout defines them.
            !Validators.isNullOrEmpty(order?.split_type) && toNonNullString(order?.split_type).equals("person",true) -> {
                groupSplit?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.VISIBLE
                rvGuest?.visibility = View.VISIBLE
                rbNotSplittedItem?.visibility = View.VISIBLE
                orderSplitByPersonUI()
            }
            !Validators.isNullOrEmpty(order?.split_type) -> {
                rvGuest?.visibility = View.VISIBLE
                rbNotSplittedItem?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.GONE

                rvCartSelectedItems?.visibility = View.VISIBLE
                clAddItems?.visibility = View.VISIBLE

                orderActionMenuAdapter?.changeSelectedMethod("split")

                fetchSplitOrderOffline(true)
            }
        }

        rbNotSplittedItem?.setOnClickListener {
            // This acts only on the first tap while inactive. It clears the group selection and
            // shows the items not assigned to any split.
            if(!rbNotSplittedItem!!.isActivated) {
                splitGroupAdapter?.changeSelectedSplit()
                rbNotSplittedItem?.isActivated = true
                notSplittedItem()
                setSplitOrderItems(null)

            }
        }

        // Clear the split on every dismiss so a later opening does not start with a split from an
        // earlier one.
        cartCheckoutDialog.setOnDismissListener { selectedSplit = null }

        cartCheckoutDialog.show()
    }

}
