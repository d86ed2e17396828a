/*
 * Shows the home screen of open orders and day figures, and routes to the other screens. setupUI
 * wires the views, registers for order broadcasts and asks the server for orders. A server reply,
 * a failure and an update broadcast all end in loadOrders, which works on the IO dispatcher and
 * then fills the adapter and totals on the main thread. The drawer menu leads to data pull,
 * settings, external payment, user switch and logout; the last two clear stored sessions.
 */
package com.ixdavel.mobile.ui.dashboard

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.NavigationDrawerAdapter
import com.ixdavel.mobile.adapter.OrderAdapter
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.DaoReportNameTotalValue
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.databinding.FragmentDashboardBinding
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.NewOrder
import com.ixdavel.mobile.utils.BOOK_TABLE_SUCCESS
import com.ixdavel.mobile.utils.EPOS_ORDER_UPDATE
import com.ixdavel.mobile.utils.ORDER_OBJECT
import com.ixdavel.mobile.utils.SUCCESS_MESSAGE
import com.ixdavel.mobile.utils.askForLogout
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.utils.makeSnackToast
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Home screen: the latest open orders (server copy merged into the database), sales, items sold and
 * popular items, with the way to every other screen.
 */
class Dashboard : BaseFragment<FragmentDashboardBinding>() {

    override fun getLayoutId() = R.layout.fragment_dashboard

    lateinit var myApp: MyApp
    lateinit var appDatabase: AppDatabase

    /**
     * Passed to the adapter at creation and shown again by loadOrders after each reload.
     */
    var orders = ArrayList<Order>()
    /**
     * Item counts shown by loadOrders: all items, in and out.
     */
    var totalProduct = 0
    var totalProductIn = 0
    var totalProductOut = 0
    /**
     * Sales figures shown by loadOrders with the currency symbol and MyApp.df formatting.
     */
    var totalSales = 0f
    var totalCash = 0f
    var totalCard = 0f
    private lateinit var orderAdapter: OrderAdapter

    // An uploaded order changes the lists; the uploader's message is shown as it comes
    private val orderUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The booking broadcast only shows its message. The other registered action,
            // EPOS_ORDER_UPDATE, reloads with an empty server list.
            if (intent.action == BOOK_TABLE_SUCCESS) {
                myApp.showCustomToast(intent.getStringExtra(SUCCESS_MESSAGE).toNonNullString())
            } else {
                loadOrders(arrayListOf())
            }
        }
    }

    override fun setupUI() {
        myApp = MyApp.ourInstance
        appDatabase = myApp.appDatabase

        // Tapping an order opens it in NewOrder.
        orderAdapter = OrderAdapter(requireActivity(), orders) { openNewOrder(it) }
        viewDataBinding!!.rvOrders.adapter = orderAdapter
        // Pull to refresh goes back to the server, and loadOrders ends the refresh indicator.
        viewDataBinding!!.swipeRefreshLayout.setOnRefreshListener { fetchLatestOrders() }
        viewDataBinding!!.newOrderView.setOnClickListener {
            startActivity(Intent(requireActivity(), NewOrder::class.java))
        }
        viewDataBinding!!.constOrderHistory.setOnClickListener {
            // The boolean argument is true from the history tile and false from See all.
            findNavController().navigate(DashboardDirections.actionDashboardToOrderHistory(true))
        }
        viewDataBinding!!.txtSeeAll.setOnClickListener {
            findNavController().navigate(DashboardDirections.actionDashboardToOrderHistory(false))
        }
        viewDataBinding!!.ivMenu.setOnClickListener { openDrawerDialog() }

        val filter = IntentFilter(EPOS_ORDER_UPDATE).apply { addAction(BOOK_TABLE_SUCCESS) }
        // Registered here and unregistered in onDestroyView, so a broadcast after the view is gone
        // never reaches loadOrders.
        LocalBroadcastManager.getInstance(myApp).registerReceiver(orderUpdateReceiver, filter)
        fetchLatestOrders()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(myApp).unregisterReceiver(orderUpdateReceiver)
        super.onDestroyView()
    }

    // Without an answer from the server the lists still come from the database
    private fun fetchLatestOrders() {
        // The spinner shown here is hidden by loadOrders on both a reply and a failure.
        viewDataBinding!!.progressHome.visibility = View.VISIBLE
        val call = RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)
            ?.fetchOrders(HashMap())
        call?.enqueue(object : Callback<ArrayList<Order>> {
            override fun onResponse(call: Call<ArrayList<Order>>, response: Response<ArrayList<Order>>) {
                // A reply without a body counts as an empty server list.
                loadOrders(response.body() ?: arrayListOf())
            }

            override fun onFailure(call: Call<ArrayList<Order>>, t: Throwable) {
                loadOrders(arrayListOf())
            }
        })
    }

    private fun loadOrders(onlineOrders: List<Order>) {
        // Database work stays off the main thread, and the views are touched only after switching
        // back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            latestOrdersFromDatabase(onlineOrders)
            withContext(Dispatchers.Main) {
                val binding = viewDataBinding!!
                orderAdapter.updateList(orders)
                // The empty-state text shows when no orders remain after the reload.
                binding.txtNoData.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
                binding.tvAll.text = currencySymbol + MyApp.df.format(totalSales)
                binding.tvCard.text = currencySymbol + MyApp.df.format(totalCard)
                binding.tvCash.text = currencySymbol + MyApp.df.format(totalCash)
                binding.tvAllItems.text = totalProduct.toString()
                binding.tvIn.text = totalProductIn.toString()
                binding.tvOut.text = totalProductOut.toString()
                binding.progressHome.visibility = View.GONE
                binding.swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    fun showPopularItems(popularItems: List<DaoReportNameTotalValue>?) {
        val binding = viewDataBinding!!
        // Up to three popular items fill the fixed rows in order. Rows without an item are hidden,
        // items past the third are ignored, and a null list hides all three rows.
        val rows = listOf(binding.rl1, binding.rl2, binding.rl3)
        val names = listOf(binding.txtPopularName1, binding.txtPopularName2, binding.txtPopularName3)
        val quantities = listOf(binding.txtPopularQuntity1, binding.txtPopularQuntity2, binding.txtPopularQuntity3)
        for (i in rows.indices) {
            val item = popularItems?.getOrNull(i)
            rows[i].visibility = if (item == null) View.GONE else View.VISIBLE
            names[i].text = item?.name
            quantities[i].text = item?.value
        }
    }

    private fun openNewOrder(order: Order) {
        // The order travels as Gson JSON under ORDER_OBJECT, so NewOrder has to parse it back.
        startActivity(Intent(requireActivity(), NewOrder::class.java).putExtra(ORDER_OBJECT, Gson().toJson(order)))
    }

    private fun openDrawerDialog() {
        val drawerDialog = Dialog(requireActivity(), R.style.NavDrawerDialogStyle)
        drawerDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        drawerDialog.setContentView(R.layout.dialog_home_drawer)
        // The settings block of the drawer layout stays hidden, and Settings is reached through
        // the list instead.
        drawerDialog.findViewById<ConstraintLayout>(R.id.clSettings).visibility = View.GONE

        // Only username is filled in, as the label of each entry.
        val navItems = arrayListOf(User(username = "Pull Data"), User(username = "Settings"),
            User(username = "External Payment"), User(username = "Switch User"), User(username = "Logout"))
        val rvNavItems = drawerDialog.findViewById<RecyclerView>(R.id.rvNavItems)
        rvNavItems.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        rvNavItems.adapter = NavigationDrawerAdapter(navItems, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, extra: Any?) {
                // The dialog closes before navigating, whichever entry was tapped.
                drawerDialog.dismiss()
                // Positions follow the order of navItems
                when (position) {
                    0 -> findNavController().navigate(DashboardDirections.actionDashboardToPullData("home"))
                    1 -> findNavController().navigate(DashboardDirections.actionDashboardToSettingsActivity())
                    2 -> findNavController().navigate(DashboardDirections.actionDashboardToExternalPayment())
                    3 -> switchUser()
                    // Logout runs only after the user confirms in askForLogout.
                    4 -> requireContext().askForLogout { doAdminLogout() }
                }
            }
        })
        drawerDialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener { drawerDialog.dismiss() }
        drawerDialog.show()
    }

    private fun switchUser() {
        // Only the staff user and its tokens are cleared. The admin session stays, so requests
        // marked request_for=admin still carry admin headers.
        myApp.myPreferences.saveLoggedInUser(null)
        myApp.myPreferences.saveUserTokens(null, null)
        findNavController().navigate(DashboardDirections.actionDashboardToUserLogin())
    }

    private fun doAdminLogout() {
        val myPreferences = myApp.myPreferences
        requireActivity().makeSnackToast("Logout successfully!!")
        // The topic name uses the business id of the stored admin, so unsubscribing must happen
        // before saveLoggedInAdmin(null) clears it.
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic("business_" + myPreferences.loggedInAdmin?.selected_business?.id)
        myPreferences.saveLoggedInAdmin(null)
        myPreferences.saveLoggedInUser(null)
        myPreferences.saveUserTokens(null, null)
        myPreferences.saveAdminTokens(null, null)
        // The offline-login flags, the business id and the pull status are reset too, not only the
        // sessions and tokens.
        myPreferences.userLoggedInWithoutInternet(false)
        myPreferences.adminLoggedInWithoutInternet(false)
        myPreferences.saveBusinessId(null)
        myPreferences.savePullStatus(false)
        findNavController().navigate(DashboardDirections.actionDashboardToLogin())
    }
}
