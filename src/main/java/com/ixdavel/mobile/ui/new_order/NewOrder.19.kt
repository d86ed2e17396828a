package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.CategoryPagerAdapter
import com.ixdavel.mobile.adapter.OrderChargesAdapter
import com.ixdavel.mobile.adapter.OrderOptionMenuAdapter
import com.ixdavel.mobile.adapter.SplitGroupAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.OrderCharges
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.utils.df
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.openConfirmationDialogCOMMON
import com.ixdavel.mobile.utils.openSplitInfoDialog
import com.ixdavel.mobile.utils.toNonNullString
import kotlin.jvm.internal.Ref

class NewOrder : AppCompatActivity() {

    var addSplitGroupAdapter: SplitGroupAdapter? = null
    var cartGrandTotal = 0f
    var cartSubTotal = 0f
    private var clAddItems: ConstraintLayout? = null
    private var groupPagerAdapter: CategoryPagerAdapter? = null
    var groupSplit: Group? = null
    var order: Order? = null
    private var orderActionMenuAdapter: OrderOptionMenuAdapter? = null
    var rbNotSplittedItem: RadioButton? = null
    private var rvCartSelectedItems: RecyclerView? = null
    var rvGuest: RecyclerView? = null
    var tvCartTotal: TextView? = null
    private var tvCartTotalSplitDialog: TextView? = null
    var tvItemTotal: TextView? = null
    var tvRemainTotal: TextView? = null
    var tvRemainningAmount: TextView? = null
    var selectedSplit: OrderSplit? = null
    var splitOrderItems = arrayListOf<OrderItem>()
    private val orderSplits = arrayListOf<OrderSplit>()
    val orderCharges = arrayListOf<OrderCharges>()
    private val selectedGuestList = arrayListOf<OrderCharges>()
    var _order_id = 0
    private var splitByItem = false

    /**
     * Builds and shows the split-bill dialog: split evenly between guests or split by items.
     */
    private fun openSplitDialog() {
        val splitDialog = Dialog(this, R.style.RightToLeftDialogStyle)
        splitDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        splitDialog.setContentView(R.layout.dialog_split)
        // -1 is MATCH_PARENT, so the dialog fills the screen both ways.
        splitDialog.window?.setLayout(-1, -1)
        splitDialog.setCancelable(true)
        tvCartTotalSplitDialog = splitDialog.findViewById(R.id.tvCartTotal)
        tvCartTotalSplitDialog?.text =
            currencySymbol + "" + MyApp.df.format(cartGrandTotal)
        val tvHelp = splitDialog.findViewById<TextView>(R.id.tvHelp)
        val clSplitEvenly = splitDialog.findViewById<ConstraintLayout>(R.id.clSplitEvenly)
        val clSplitItems = splitDialog.findViewById<ConstraintLayout>(R.id.clSplitItems)
        val btnSplitEvenly = splitDialog.findViewById<ConstraintLayout>(R.id.btnSplitEvenly)
        val btnSplitItems = splitDialog.findViewById<ConstraintLayout>(R.id.btnSplitItems)
        val btnSplitCheckout = splitDialog.findViewById<Button>(R.id.btnSplitCheckout)
        tvItemTotal = splitDialog.findViewById<TextView>(R.id.tvItemTotal)
        tvRemainTotal = splitDialog.findViewById<TextView>(R.id.tvRemainTotal)
        val vpGroup = splitDialog.findViewById<ViewPager>(R.id.vpGroup)
        val rvAddGuest = splitDialog.findViewById<RecyclerView>(R.id.rvAddGuest)
        val rvGuestList = splitDialog.findViewById<RecyclerView>(R.id.rvGuestList)
        val rvSplitCharges = splitDialog.findViewById<RecyclerView>(R.id.rvSplitCharges)
        val rvOrderedItems = splitDialog.findViewById<RecyclerView>(R.id.rvOrderedItems)
        val rvRemainingItems = splitDialog.findViewById<RecyclerView>(R.id.rvRemainingItems)
        val etNoOfGuest = splitDialog.findViewById<EditText>(R.id.etNoOfGuest)
        val ivSplitEvenly = splitDialog.findViewById<ImageView>(R.id.ivSplitEvenly)
        val tvSplitEvenly = splitDialog.findViewById<TextView>(R.id.tvSplitEvenly)
        val ivSplitItems = splitDialog.findViewById<ImageView>(R.id.ivSplitItems)
        val tvSplitItems = splitDialog.findViewById<TextView>(R.id.tvSplitItems)
        val ivCloseSplit = splitDialog.findViewById<ImageView>(R.id.ivCloseSplit)
        var clAddGroup = splitDialog.findViewById<ConstraintLayout>(R.id.clOptions)
        // Held in a Ref so the click listeners can change it. Checkout reads it to choose between
        // saving a per-person split and just closing the dialog.
        val splitEvenly = Ref.BooleanRef()
        this.addSplitGroupAdapter = SplitGroupAdapter(orderSplits,
            true,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {

                    val orderSplit = data as OrderSplit
                    tvItemTotal?.text =
                        "Total: " + currencySymbol + " " + df.format(orderSplit.total)

                    tvRemainTotal?.text = "Remaining: " + currencySymbol + " " +
                            df.format(order!!.total - orderSplit.total)

                    setSplitOrderItems(orderSplit)
                }

            })
        rvAddGuest?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvAddGuest?.adapter = this.addSplitGroupAdapter
        setOrderedItemsAdapter(rvOrderedItems)
        setRemainItemsAdapter(rvRemainingItems)
        val splitChargesAdapter = OrderChargesAdapter(orderCharges)
        rvSplitCharges?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSplitCharges?.adapter = splitChargesAdapter

        val selectedGuestListAdapter = OrderChargesAdapter(selectedGuestList)
        rvGuestList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvGuestList?.adapter = selectedGuestListAdapter

        btnSplitEvenly.setOnClickListener {
            it.disableForOneSecond()
            btnSplitEvenly.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_white)
            tvSplitEvenly?.setTextColor(ContextCompat.getColor(this, R.color.black))
            ivSplitEvenly?.setColorFilter(ContextCompat.getColor(this, R.color.black))
            btnSplitItems.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_grey)
            ivSplitItems?.setColorFilter(ContextCompat.getColor(this, R.color.white))
            tvSplitItems?.setTextColor(ContextCompat.getColor(this, R.color.white))
            clSplitEvenly.visibility = View.VISIBLE
            clSplitItems.visibility = View.GONE
            tvHelp.visibility = View.GONE
            splitEvenly.element = true
            // Leaving split-by-item mode reloads the saved splits
            if (splitByItem) {
                fetchOrderSplits()
            }
            // This is cleared only after the check above, so the reload happens only when
            // switching from item mode to even mode.
            splitByItem = false
        }

        btnSplitItems.setOnClickListener {
            it.disableForOneSecond()
            btnSplitEvenly.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_grey)
            ivSplitEvenly?.setColorFilter(ContextCompat.getColor(this, R.color.white))
            tvSplitEvenly?.setTextColor(ContextCompat.getColor(this, R.color.white))
            btnSplitItems.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_white)
            ivSplitItems?.setColorFilter(ContextCompat.getColor(this, R.color.black))
            tvSplitItems?.setTextColor(ContextCompat.getColor(this, R.color.black))
            clSplitEvenly.visibility = View.GONE
            clSplitItems.visibility = View.VISIBLE
            tvHelp.visibility = View.VISIBLE
            splitEvenly.element = false
            splitByItem = true
        }

        etNoOfGuest.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Cleared on every edit so the guest rows always match the current count. Empty
                // text leaves the list empty.
                selectedGuestList.clear()
                if (etNoOfGuest.length() > 0) {
                    val totalGuest = etNoOfGuest.text.toString().toInt()
                    // Divides the subtotal, not the grand total shown in the header. For example,
                    // a subtotal of 100 and 3 guests gives each guest 100 / 3 = 33.333…, shown
                    // through MyApp.df.
                    val splitedAmount = cartSubTotal / totalGuest

                    for (index in 1..totalGuest) {
                        selectedGuestList.add(
                            OrderCharges(
                                "Guest $index",
                                MyApp.df.format(splitedAmount)
                            )
                        )
                    }
                }
                selectedGuestListAdapter?.notifyDataSetChanged()

            }
        })
        // This must run after the watcher is registered, because setText fires afterTextChanged
        // and fills in the guest rows for a saved guest count.
        if (this.order?.no_guest.toNonNullString() != "") {
            etNoOfGuest.setText(this.order?.no_guest)
        }
        tvHelp.setOnClickListener {
            it.disableForOneSecond()
            openSplitInfoDialog(this@NewOrder)
        }

        ivCloseSplit.setOnClickListener {
            it.disableForOneSecond()
            splitDialog.dismiss()
        }
        clAddGroup.setOnClickListener {
            it.disableForOneSecond()
            if (this.splitByItem) {
                // An order already split per person cannot also get item groups. The error dialog
                // is shown and no split is added.
                if (!Validators.isNullOrEmpty(this.order!!.split_type) && order!!.split_type.equals(
                        "person",
                        true
                    )
                ) {
                    openConfirmationDialogCOMMON(
                        this@NewOrder,
                        "Error",
                        "Order already split",
                        "",
                        "Okay"
                    )
                    return@setOnClickListener
                }
                try {

                    val orderSplit = OrderSplit()
                    // Locally added splits get negative ids
                    orderSplit._id =
                        ((this.orderSplits.size + 1) * -1)
                    orderSplit.guest_number =
                        this.orderSplits.last().guest_number?.plus(1)
                    orderSplit.group_name =
                        "Guest ${orderSplit.guest_number}"
                    orderSplit._order_id = this._order_id
                    this.order?.let { orderSplit.order_id = it.id }


                    this.orderSplits.add(orderSplit)

                    // Keeps the current selection highlighted after the list changes. It needs
                    // selectedSplit to be set, otherwise the catch handles the failure.
                    this.addSplitGroupAdapter!!.selectedSplitId = this.selectedSplit!!._id


                    this.addSplitGroupAdapter!!.notifyDataSetChanged()

                    rvAddGuest.smoothScrollToPosition(this.orderSplits.count() - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        groupPagerAdapter = CategoryPagerAdapter(
            this,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                }
            }
        )
        vpGroup?.adapter = groupPagerAdapter

        btnSplitCheckout.isEnabled = true

        btnSplitCheckout.setOnClickListener {
            when (splitEvenly.element) {
                true -> {

                    val noOfGuest = etNoOfGuest.text.toString()

                    // A per-person split needs more than one guest. Text that is not a number
                    // counts as 0, and in that case the dialog stays open.
                    if (!noOfGuest.isNullOrEmpty() && (noOfGuest.toIntOrNull() ?: 0) > 1) {
                        val order = order
                        order!!.split_type = "person"
                        // Only the in-memory order changes here. The dismiss listener then redraws
                        // the screen for the person split.
                        order.no_guest = noOfGuest
                        splitDialog.dismiss()
                    }
                }

                false -> {

                    splitDialog.dismiss()
                }

            }

        }

        splitDialog.setOnDismissListener {
            // Dropping the selection means the next dialog does not start with a stale split.
            selectedSplit = null

            // A "person" split shows the guest summary. Any other non-empty split type switches
            // the order menu to "split" and reloads the item splits.
            if (!Validators.isNullOrEmpty(this.order?.split_type) && this.order?.split_type.toNonNullString().equals(
                    "person",
                    true
                )
            ) {
                groupSplit?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.VISIBLE
                this@NewOrder.rvGuest?.visibility = View.VISIBLE

                rbNotSplittedItem?.visibility = View.VISIBLE
                orderSplitByPersonUI()
            } else if (!Validators.isNullOrEmpty(this.order?.split_type)) {
                this@NewOrder.rvGuest?.visibility = View.VISIBLE
                rbNotSplittedItem?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.GONE
                rvCartSelectedItems?.visibility = View.VISIBLE
                clAddItems?.visibility = View.VISIBLE
                this.orderActionMenuAdapter?.changeSelectedMethod("split")
                fetchSplitOrderOffline(true)
            }
        }

        // Emptied before the offline fetch so items from a previous split are not kept.
        splitOrderItems = arrayListOf()

        fetchSplitOrderOffline(true)

        // An order already split by items opens in item mode with the even option hidden. The
        // early return skips the even-mode click below.
        if (!Validators.isNullOrEmpty(this.order?.split_type) && this.order!!.split_type.equals("order_item")) {
            // performClick runs the listener, so splitByItem becomes true and the add-group button
            // is enabled.
            btnSplitItems.performClick()
            btnSplitEvenly.visibility = View.GONE
            splitDialog.show()
            return
        } else if (!Validators.isNullOrEmpty(this.order?.split_type)) {
            // Any other existing split type locks out item mode.
            btnSplitItems.visibility = View.GONE
        }

        // The default mode is even split. The click also sets splitEvenly, and it triggers
        // fetchOrderSplits if splitByItem is still true from an earlier dialog.
        btnSplitEvenly.performClick()
        splitDialog.show()

    }
}
