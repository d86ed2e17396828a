package com.ixdavel.mobile.ui.new_order

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.SplitGroupAdapter
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.showCustomToast
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {

    private var order: Order? = null

    private var splitByItem:Boolean = false

    private var rvCartSelectedItems: RecyclerView? = null
    private var clAddItems: ConstraintLayout? = null

    val objects = ArrayList<Any>()

    var splitGroupAdapter: SplitGroupAdapter? = null
    var addSplitGroupAdapter: SplitGroupAdapter? = null

    var cartSubTotal: Float = 0f

    var _order_id: Int = 0

    var splitOrderItems = ArrayList<OrderItem>() // this arraylist will contain items of selected guest
    private val orderSplits = ArrayList<OrderSplit>()
    var selectedSplit: OrderSplit? = null

    @SuppressLint("SetTextI18n")
    private fun openSplitDialog() {
        try {
            val splitDialog = Dialog(this@NewOrder, R.style.DialogTheme)
            splitDialog.setContentView(R.layout.dialog_guest_add)
            splitDialog.setCancelable(false)
            splitDialog.setCanceledOnTouchOutside(false)
            splitDialog.show()
            splitDialog.setOnDismissListener {
                if (remoteOrder != null) {
                    verifyOrderVersion(remoteOrder)
                }
            }

            val containerLayout = splitDialog.findViewById<ConstraintLayout>(R.id.containerLayout)
            var splitEvenly = false

            val btnClose: ImageView? = splitDialog.findViewById(R.id.btnClose)
            val btnSplitEvenly: ConstraintLayout = splitDialog.findViewById(R.id.btnSplitEvenly)
            val ivSplitEvenly: ImageView? = splitDialog.findViewById(R.id.ivSplitEvenly)
            val tvSplitEvenly: TextView? = splitDialog.findViewById(R.id.tvSplitEvenly)
            val clMain: ConstraintLayout = splitDialog.findViewById(R.id.clMain)

            val btnSplitItems: ConstraintLayout = splitDialog.findViewById(R.id.btnSplitItems)
            val ivSplitItems: ImageView? = splitDialog.findViewById(R.id.ivSplitItems)
            val tvSplitItems: TextView? = splitDialog.findViewById(R.id.tvSplitItems)

            val clSplitEvenly: ConstraintLayout = splitDialog.findViewById(R.id.clSplitEvenly)
            val clSplitItems: ConstraintLayout = splitDialog.findViewById(R.id.clSplitItems)
            val tvHelp: TextView = splitDialog.findViewById(R.id.tvHelp)
            val btnDone: ConstraintLayout = splitDialog.findViewById(R.id.btnDone)
            val etNoOfGuest: EditText = splitDialog.findViewById(R.id.etNoOfGuest)

            // Tapping the background moves focus to the container, away from the guest-count
            // field.
            clMain.setOnClickListener {
                containerLayout.requestFocus()
            }

            btnSplitEvenly.setOnClickListener {
                disableForOneSecond(it)
                splitEvenly = true
                btnSplitEvenly.background = ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_blue)
                ivSplitEvenly?.setColorFilter(ContextCompat.getColor(this, R.color.white))
                tvSplitEvenly?.setTextColor(ContextCompat.getColor(this, R.color.white))

                btnSplitItems.background = ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_white)
                ivSplitItems?.setColorFilter(ContextCompat.getColor(this, R.color.black))
                tvSplitItems?.setTextColor(ContextCompat.getColor(this, R.color.black))

                clSplitEvenly.visibility = View.VISIBLE
                clSplitItems.visibility = View.GONE
                tvHelp.visibility = View.VISIBLE
                splitByItem = false
            }
            btnSplitItems.setOnClickListener {
                disableForOneSecond(it)
                btnSplitEvenly.background = ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_grey)
                ivSplitEvenly?.setColorFilter(ContextCompat.getColor(this, R.color.white))
                tvSplitEvenly?.setTextColor(ContextCompat.getColor(this, R.color.white))

                btnSplitItems.background = ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_white)
                ivSplitItems?.setColorFilter(ContextCompat.getColor(this, R.color.black))
                tvSplitItems?.setTextColor(ContextCompat.getColor(this, R.color.black))

                clSplitEvenly.visibility = View.GONE
                clSplitItems.visibility = View.VISIBLE
                tvHelp.visibility = View.VISIBLE

                splitEvenly = false
                // Splits are fetched only on the first switch into item mode. splitByItem is set
                // afterwards, so repeated taps do not refetch.
                if (!splitByItem) {
                    // here fetch order splits data and display it here
                    fetchOrderSplits()
                }
                splitByItem = true
            }
            btnClose?.setOnClickListener {
                disableForOneSecond(it)
                if (remoteOrder != null) {
                    verifyOrderVersion(remoteOrder)
                }
                splitDialog.dismiss()
            }
            btnDone.setOnClickListener {
                disableForOneSecond(it)

                if (splitEvenly) {
                    if (Validators.isNullOrEmpty(etNoOfGuest.text.toString()))
                        showCustomToast("Please enter number of guests")
                    else if (etNoOfGuest.text.toString().toInt() < 2) {
                        showCustomToast("Split person should be greater than one")
                        etNoOfGuest.requestFocus()
                    } else {
                        val selectedCount = etNoOfGuest.text.toString().toInt()
                        // This drops any previously loaded splits so the list holds exactly
                        // selectedCount new even splits.
                        orderSplits.clear()
                        // get order balance total and create guest bill
                        val splitedAmount = cartSubTotal / selectedCount
                        for (i in 1..selectedCount) {
                            val split = OrderSplit()
                            split.total = splitedAmount
                            split.group_name = "Person $i"
                            // A loaded order is required here; order!! throws if it is null.
                            split.order_id = order!!.id
                            split._order_id = order!!._id
                            // This is whole seconds since the epoch. Splits created in the same
                            // second differ only by the trailing index i appended below.
                            val unique_id: Long =
                                System.currentTimeMillis() / 1000
                            // The id is the seconds, the business id, the device id and the guest
                            // index joined as text, not added together.
                            split.unique_id = unique_id.toString() + myPreferences.businessId + myPreferences.registeredDevice?.id + i
                            orderSplits.add(split)
                        }
                        addSplitGroupAdapter?.notifyDataSetChanged()
                        createSplitAsync(selectedCount, orderSplits, {
                            fetchSplitOrderOffline(true)
                            splitDialog.dismiss()

                            rvCartSelectedItems?.visibility = View.GONE
                            clAddItems?.visibility = View.GONE
                            // Callable<Void> must return a value, and null is the only possible
                            // Void.
                            null
                        })
                    }
                } else {
                    orderSplits.size
                    splitDialog.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The splitOrderItems parameter holds OrderSplit rows, not order items, and it shadows the
     * field of the same name.
     */
    private fun createSplitAsync(splitCount: Int, splitOrderItems: ArrayList<OrderSplit>, nextThing: Callable<Void>) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The splits are inserted before the order is marked as a "person" split, so the
                // order is updated only if the insert succeeds.
                appDatabase.orderSplitDao().insertMultiple(splitOrderItems)
                getOrder()!!.split_type = "person"
                getOrder()!!.split_count = splitCount
                getOrder()!!.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)
                appDatabase.orderDao().update(getOrder())
                // The callback touches views, so it must run on the main thread.
                withContext(Dispatchers.Main) {
                    nextThing.call()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setSplitOrderItems(orderSplit: OrderSplit)
    {
        try {
            // A fresh list clears the previous split's items before the newly selected split is
            // loaded.
            splitOrderItems = ArrayList()
            selectedSplit = orderSplit
            fetchSplitOrderOffline(false)
        }catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * When fetchSplits is true, the split list is reloaded after the item views refresh.
     */
    private fun fetchSplitOrderOffline(fetchSplits: Boolean) {
        try {
            fetchSplitOrderAsync {
                updateViews()
                if (fetchSplits)
                    fetchOrderSplits()
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun fetchOrderSplits() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                LogUtils.e("fetchOrderSplits Called")
                orderSplits.clear()
                // Item splitting applies when the order has no split type yet and the user chose
                // "by item", or when the stored split type is already "order_item".
                if ((Validators.isNullOrEmpty(getOrder()!!.split_type) && splitByItem) || (!Validators.isNullOrEmpty(getOrder()!!.split_type) && getOrder()!!.split_type == "order_item")) {
                    // With no saved splits, two placeholders with negative _id values are shown so
                    // there are always at least two guests to assign items to. They are not
                    // written to the database here.
                    if (getOrder()!!.order_splits!!.size == 0) {
                        val orderSplit = OrderSplit()
                        orderSplit._id = -1
                        orderSplit.guest_number = 1
                        orderSplit.group_name = "Guest ${orderSplit.guest_number}"
                        orderSplit._order_id = _order_id
                        if (getOrder() != null) {
                            orderSplit.order_id = getOrder()!!.id
                        }
                        orderSplits.add(orderSplit)

                        val orderSplitt = OrderSplit()
                        orderSplitt._id = -2
                        orderSplitt._order_id = _order_id
                        orderSplitt.guest_number = 2
                        orderSplitt.group_name = "Guest ${orderSplitt.guest_number}"
                        if (getOrder() != null) {
                            orderSplitt.order_id = getOrder()!!.id
                        }
                        orderSplits.add(orderSplitt)
                    } else if (getOrder()!!.order_splits!!.size == 1) {
                        orderSplits.addAll(getOrder()!!.order_splits!!)
                        val orderSplit = OrderSplit()
                        orderSplit._id = -2
                        orderSplit.guest_number = 2
                        orderSplit.group_name = "Guest ${orderSplit.guest_number}"
                        if (getOrder() != null) {
                            orderSplit.order_id = getOrder()!!.id
                        }
                        orderSplit._order_id = _order_id
                        orderSplits.add(orderSplit)
                    } else {
                        orderSplits.addAll(getOrder()!!.order_splits!!)
                    }
                } else {
                    orderSplits.addAll(getOrder()!!.order_splits!!)
                }

                // If nothing is selected yet, the first split becomes the default.
                if (selectedSplit == null) {
                    if (orderSplits.size > 0) {
                        selectedSplit = orderSplits[0]
                        selectedSplit?.selected = true
                    }
                }

                // Only splits with a positive _id have stored items, so the -1 and -2 placeholders
                // never trigger a database lookup.
                if (selectedSplit != null && selectedSplit!!._id > 0) {
                    if (getOrder()!!.split_type.equals("order_item", ignoreCase = true)) {
                        selectedSplit = appDatabase.orderSplitDao().view(selectedSplit!!._id)
                        splitOrderItems = ArrayList()
                        splitOrderItems.addAll(appDatabase.orderItemDao().listSplitItems(selectedSplit!!._id))

                        // objects is refilled only for "order_item" splits. Otherwise it keeps its
                        // earlier contents.
                        objects.clear()
                        objects.addAll(splitOrderItems)
                    }
                }

                if (selectedSplit != null) {
                    if (addSplitGroupAdapter != null) {
                        addSplitGroupAdapter?.setSelectedSplitId(selectedSplit!!._id)
                    }

                    if (splitGroupAdapter != null)
                        splitGroupAdapter?.setSelectedSplitId(selectedSplit!!._id)
                }

                // This is the amount still owed. For example, a total of 50 with 20 paid leaves
                // 30.
                val remainingBalance = getOrder()!!.total - getOrder()!!.total_paid


                // The callback updates the UI, so it runs on the main thread.
                withContext(Dispatchers.Main) {
                    fetchOrderSplitsCallback(remainingBalance)
                }
            }
        }catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }
}
