/*
 * Sorts orders into three lists (tables, deliveries, takeaways), each shown by its own
 * OrderAdapter, and loads them off the main thread using the history flag from the navigation
 * arguments. A tap looks up the order's table on a background thread, then hands the table, the
 * fragment and the order to the redirect step on the main thread. openNewOrder starts the order
 * screen with the order passed as JSON.
 */
package com.ixdavel.mobile.ui.order_history

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.OrderAdapter
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.databinding.FragmentOrderHistoryBinding
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.NewOrder
import com.ixdavel.mobile.utils.ORDER_OBJECT
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Open orders, or finished ones when opened as the order history, listed by order type.
 */
class OrderHistory : BaseFragment<FragmentOrderHistoryBinding>() {

    override fun getLayoutId() = R.layout.fragment_order_history

    /**
     * Set in setupUI, so onOrderClicked depends on setupUI having run.
     */
    lateinit var appDatabase: AppDatabase
    var orders = ArrayList<Order>()
    var tables = ArrayList<Order>()
    var deliveries = ArrayList<Order>()
    var takeaways = ArrayList<Order>()
    var tablesAdapter: OrderAdapter? = null
    var deliveryAdapter: OrderAdapter? = null
    var takeawayAdapter: OrderAdapter? = null

    override fun setupUI() {
        appDatabase = MyApp.ourInstance.appDatabase
        // Each adapter is given one of the three lists, and a tap on any row goes to
        // onOrderClicked.
        tablesAdapter = OrderAdapter(requireActivity(), tables) { onOrderClicked(it) }
        deliveryAdapter = OrderAdapter(requireActivity(), deliveries) { onOrderClicked(it) }
        takeawayAdapter = OrderAdapter(requireActivity(), takeaways) { onOrderClicked(it) }
        viewDataBinding!!.rvCurrentTables.adapter = tablesAdapter
        viewDataBinding!!.rvCurrentDelivery.adapter = deliveryAdapter
        viewDataBinding!!.rvCurrentTakeaway.adapter = takeawayAdapter

        // Read once before loading starts, so the lists reflect the flag this fragment was opened
        // with.
        val isFromOrderHistory = OrderHistoryArgs.fromBundle(arguments()).isFRomOrderHistory
        // The load runs on the IO dispatcher and receives this fragment and the flag.
        lifecycleScope.launch(Dispatchers.IO) { loadLatestOrders(this@OrderHistory, isFromOrderHistory) }
    }

    private fun onOrderClicked(order: Order) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The table query runs on IO; the redirect decision then runs on the main thread with
            // the table, the fragment and the order.
            val table = appDatabase.tableDao().view(order.table_id)
            withContext(Dispatchers.Main) { checkAndRedirectToNextScreen(table, this@OrderHistory, order) }
        }
    }

    fun openNewOrder(order: Order) {
        // The order travels as Gson JSON under ORDER_OBJECT, so the new screen rebuilds its own
        // copy rather than sharing this instance.
        startActivity(Intent(requireActivity(), NewOrder::class.java).putExtra(ORDER_OBJECT, Gson().toJson(order)))
    }
}
