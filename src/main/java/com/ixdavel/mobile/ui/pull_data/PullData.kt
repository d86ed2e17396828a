/*
 * Pulls a business's whole data set from the server and mirrors it into the local database, app
 * caches and preferences. On entry setupUI subscribes to the business's push topic and, when
 * online, requests a DatabasePull whose response goes to PullDataCallback together with this
 * fragment. pullData then writes each section on an IO coroutine and chains fetchPrintSettings,
 * fetchOnlineOrders and orderSaverAsync, which ends by calling the nextMethod passed in. The
 * stages share the admin and pull status read from preferences when the fragment is constructed.
 * Losing the network, or a 401 reply, takes the user off this screen.
 */
package com.ixdavel.mobile.ui.pull_data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.DatabasePull
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.data.model.ProductAddon
import com.ixdavel.mobile.data.model.ProductIngredient
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.databinding.FragmentPullDataBinding
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.model.EposUserPermission
import com.ixdavel.mobile.model.PrintSetting
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.NetworkWatcher
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Downloads the full data pull for the selected business, writes it to the local database, then
 * syncs online orders and goes on as the destination argument says (PullDataCallback). Each stage's progress is broadcast on
 * "message_receiver" and shown in tvMessage.
 */
class PullData : BaseFragment<FragmentPullDataBinding>() {
    /**
     * Filled in subscribeTopic from the "destination" argument: "" when the bundle lacks that key,
     * null when the fragment has no arguments at all.
     */
    var destination: String? = null
    /**
     * The app singleton, its preferences and its database are fetched once when the fragment
     * object is built, and every stage below reads and writes through these same references.
     */
    var myApp: MyApp = MyApp.ourInstance
    var myPreferences: MyPreferences = myApp.myPreferences
    var appDatabase: AppDatabase = myApp.appDatabase
    /**
     * Snapshot of the logged-in admin taken at construction. subscribeTopic and pullData
     * dereference it with !!, so the fragment must only be created while an admin with a selected
     * business is saved; pullData later changes and re-saves this same object.
     */
    private val loggedInAdmin: Admin? = myPreferences.getLoggedInAdmin()
    /**
     * Refilled by pullData with every product of the latest pull; it is cleared first so a
     * repeated pull does not keep the previous entries.
     */
    private val products = ArrayList<Product>()
    /**
     * Read once at construction, so savePullStatus(true) at the end of pullData does not change it
     * for this fragment instance. When true, pullData leaves the local customer table untouched.
     */
    private val alreadyPulled: Boolean = myPreferences.getPullStatus()

    override fun getLayoutId() = R.layout.fragment_pull_data

    /**
     * subscribeTopic reads the destination argument, so it is set before initViews can start the
     * fetch or navigate away.
     */
    override fun setupUI() {
        subscribeTopic()
        initViews()
    }

    private fun subscribeTopic() {
        destination = arguments?.getString("destination", "")
        // Subscribes to push messages on the topic "business_" followed by the selected business
        // id. The completion listener ignores the result, so a failed subscription goes
        // unreported, and the !! calls throw if no admin or business is saved.
        FirebaseMessaging.getInstance().subscribeToTopic("business_" + loggedInAdmin!!.selected_business!!.id)
            .addOnCompleteListener { }
    }

    private fun initViews() {
        // Offline at entry: the fetch is never started and the user is sent straight to the
        // dashboard.
        if (!isNetworkConnected(requireContext())) {
            showCustomToast(requireContext(), "No internet connection")
            findNavController().navigate(PullDataDirections.actionPullDataToDashboard())
        } else {
            fetchData()
        }

        try {
            // The watcher is observed with the fragment as lifecycle owner, so each false value it
            // delivers while the fragment is active sends the user to the dashboard, even in the
            // middle of a pull. Exceptions while setting up the observer are only printed.
            NetworkWatcher(requireContext()).observe(
                this, Observer { aBoolean: Boolean ->
                    if (!aBoolean) {
                        showCustomToast(
                            requireContext(),
                            "No internet connection, Please try again when internet is connected."
                        )
                        findNavController().navigate(PullDataDirections.actionPullDataToDashboard())
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun fetchData() {
        try {
            // The request is built inside an IO coroutine; exceptions thrown inside it are not
            // seen by the surrounding try, which only covers launching the coroutine.
            lifecycleScope.launch(Dispatchers.IO) {
                LogUtils.e("Fetching Site Settings")
                val retrofit: Retrofit? = RetrofitClientInstance.getRetrofitInstance()
                val api = retrofit?.create<InterfaceAPI>(InterfaceAPI::class.java)
                // The business id goes through toNonNullString, so a missing id does not stop the
                // request from being built.
                val call = api?.fetchDataPull(business_id = toNonNullString(loggedInAdmin?.selected_business?.id))
                // enqueue returns at once and the DatabasePull reply is delivered to
                // PullDataCallback along with this fragment. If the Retrofit instance or the API
                // is null, the ?. chain skips the request and nothing further happens on this
                // screen.
                call?.enqueue(PullDataCallback(this@PullData))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns a failed DatabasePull reply into user feedback; nothing in this class calls it.
     * Example: code 401 clears the session through logoutAdmin, while 404 or 503 give the generic
     * toast, and a 400 without an error body also falls through to that generic branch.
     */
    fun manageErrorCodeWise(response: Response<DatabasePull>) {
        // A 400 body that is JSON with a "message" field is shown as is; any other body shows the
        // generic text.
        if (response.code() == 400 && response.errorBody() != null) {
            try {
                // errorBody().string() reads the OkHttp body stream, which can be consumed only
                // once, so the body is parsed here and not read again.
                val jObjError = JSONObject(response.errorBody()!!.string())
                showCustomToast(requireContext(), jObjError.getString("message"))
            } catch (e: JSONException) {
                showCustomToast(requireContext(), "Error occurred while login")
            }
        } else if (response.code() == 401) {
            logoutAdmin()
        } else if (response.code() >= 500) {
            showCustomToast(requireContext(), "Error occurred while login")
        } else {
            showCustomToast(requireContext(), "Error occurred while login")
        }

        // Checked after the toast: if the failure happened with the device offline, the user also
        // leaves for the dashboard. After a 401 this runs after logoutAdmin has already navigated
        // to the splash screen.
        if (!isNetworkConnected(requireContext())) {
            showCustomToast(requireContext(), "No internet connection")
            findNavController().navigate(PullDataDirections.actionPullDataToDashboard())
        }
    }

    /**
     * Clears every saved credential, both offline-login flags, the business id and the pull
     * status, then returns to the splash screen. Any exception is only printed, so a failed step
     * leaves the user here with part of the session cleared.
     */
    private fun logoutAdmin() {
        try {
            // The topic name is built from the admin still stored in preferences, so the
            // unsubscribe has to run before saveLoggedInAdmin(null) below erases it.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("business_" + myPreferences.getLoggedInAdmin()?.selected_business?.id)
            myPreferences.saveLoggedInAdmin(null)
            myPreferences.saveLoggedInUser(null)
            myPreferences.saveUserTokens(null, null)
            myPreferences.saveAdminTokens(null, null)
            myPreferences.userLoggedInWithoutInternet(false)
            myPreferences.adminLoggedInWithoutInternet(false)
            myPreferences.saveBusinessId(null)
            // Resetting the pull status makes the next fragment instance sync customers again (see
            // alreadyPulled).
            myPreferences.savePullStatus(false)

            findNavController().navigate(PullDataDirections.actionPullDataToSplash())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes each section of dbPull to the database and the MyApp caches in one IO coroutine, then
     * chains to fetchPrintSettings. Any exception, including requireActivity() throwing once the
     * fragment is detached, jumps to the catch at the end, which only prints it. The pull status
     * is then not saved and nextMethod is never called.
     */
    fun pullData(dbPull: DatabasePull, nextMethod: () -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                    Intent("message_receiver").putExtra("message", "Fetching Settings")
                )
                //Saving Settings
                if (dbPull.site_settings != null && !dbPull.site_settings!!.isEmpty()) {
                    // Site settings are inserted on top of the existing rows without clearing
                    // them. The in-memory copy on MyApp is replaced, and restaurant_id is reset to
                    // null whenever new settings arrive.
                    val siteSettingDao = appDatabase.siteSettingDao()!!
                    siteSettingDao.insertMultiple(dbPull.site_settings)
                    myApp.siteSettings.clear()
                    val list = myApp.siteSettings
                    list.addAll(dbPull.site_settings!!)
                    myApp.restaurant_id = null
                }
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                    Intent("message_receiver").putExtra("message", "Saving Products")
                )
                // The addon and product tables are cleared only when the pull carries a non-empty
                // list, so an empty or missing list keeps the previous rows.
                if (dbPull.addons != null && !dbPull.addons!!.isEmpty()) {
                    appDatabase.addonDao().deleteAll()
                }
                appDatabase.addonDao().insertMultiple(dbPull.addons)


                if (dbPull.products != null && !dbPull.products!!.isEmpty()) {
                    appDatabase.productDao().deleteAll()
                }
                appDatabase.productDao().insertMultiple(dbPull.products)

                val productAddons = ArrayList<ProductAddon>()
                val productIngredients = ArrayList<ProductIngredient>()
                products.clear()

                // The !! requires the products list to be present; a null list throws here and the
                // whole pull ends in the catch below.
                for (product in dbPull.products!!) {
                    products.add(product!!)
                    productAddons.addAll(product.product_addons)
                    productIngredients.addAll(product.product_ingredients)
                }

                // These two tables are always cleared and rebuilt from the lists nested in the
                // products, so they match the current pull even when it has no addons or
                // ingredients at all.
                appDatabase.productAddonDao().deleteAll()
                if (!productAddons.isEmpty()) appDatabase.productAddonDao().insertMultiple(productAddons)

                appDatabase.productIngredientDao().deleteAll()
                if (!productIngredients.isEmpty()) appDatabase.productIngredientDao().insertMultiple(productIngredients)

                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                    Intent("message_receiver").putExtra("message", "Saving Users")
                )

                val userDao = appDatabase.userDao()!!
                // Users are always deleted but reinserted only when the pull has at least one, so
                // an empty user list leaves the table empty.
                userDao.deleteAllUser()
                val loggedInUser = myPreferences.getLoggedInUser()

                if (dbPull.users != null && !dbPull.users!!.isEmpty()) {
                    for (u in dbPull.users!!) {
                        if (u == null) continue
                        if (loggedInUser != null) {
                            // Ids are compared ignoring case. The matching user's permissions
                            // become the app-wide EposUserPermission and are also saved as JSON in
                            // preferences.
                            if (u.id.equals(loggedInUser.id, ignoreCase = true)) {
                                MyApp.userPermission = u.permissions as EposUserPermission
                                MyApp.ourInstance.myPreferences.saveEposUserPermission(
                                    Gson().toJson(u.permissions)
                                )
                            }
                        }
                        // Every non-null user gets its permissions serialised to JSON in
                        // string_permission before the batch insert, so the stored row carries
                        // them as text.
                        u.string_permission = Gson().toJson(u.permissions)
                    }

                    val usedDao = appDatabase.userDao()!!
                    usedDao.insertMultiple(dbPull.users)
                }


                //saving categories
                appDatabase.categoryDao().deleteAll()
                // Categories are always cleared, so an empty pull leaves none; prep locations
                // below are inserted with no delete beforehand.
                if (dbPull.categories != null && !dbPull.categories!!.isEmpty()) appDatabase.categoryDao().insertMultiple(dbPull.categories)



                //saving prepLocations
                if (dbPull.prep_locations != null && !dbPull.prep_locations!!.isEmpty()) appDatabase.prepLocationDao().insertMultiple(dbPull.prep_locations)


                //saving discounts
                appDatabase.discountDao().deleteAll()
                // Like categories, discounts are always cleared before the optional insert.
                if (dbPull.discounts != null && !dbPull.discounts!!.isEmpty()) appDatabase.discountDao().insertMultiple(dbPull.discounts)


                //saving customers
                if (!alreadyPulled) {
                    // Customers are synced only when no completed pull was recorded when this
                    // fragment was built; otherwise this block is skipped and the local customer
                    // table stays as it is.
                    LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                        Intent("message_receiver").putExtra("message", "Saving Customers")
                    )
                    //saving customers
                    val alreadySavedIds = appDatabase.customerDao().customerIds() as ArrayList<String>
                    // The server ids gathered here decide which local customers survive. Example:
                    // local ids a, b, c and pulled ids b, c, d give this order of work: b and c
                    // keep their local _id and are written again, d is inserted, and a is deleted
                    // afterwards.
                    val shouldNotDeleteThisIds = ArrayList<String>()

                    var count = 0
                    if (dbPull.customers != null && !dbPull.customers!!.isEmpty()) {
                        for (c in dbPull.customers!!) {
                            // c!! requires no null entries in the list. A customer already stored
                            // under the same server id gets that row's local _id before insert is
                            // called.
                            shouldNotDeleteThisIds.add(toNonNullString(c!!.id))
                            val dbCustomer = appDatabase.customerDao().view(c.id)
                            if (dbCustomer != null) {
                                c._id = dbCustomer._id
                            }
                            appDatabase.customerDao().insert(c)
                            // The counter is raised before the broadcast, so with 10 customers the
                            // third one shows "Saving 3 customers of 10 customers".
                            count++
                            LocalBroadcastManager.getInstance(requireActivity())
                                .sendBroadcast(
                                    Intent("message_receiver").putExtra(
                                        "message",
                                        String.format(
                                            "Saving %d customers of %d customers",
                                            count,
                                            dbPull.customers!!.size
                                        )
                                    )
                                )
                        }
                    }


                    val deletableIds = ArrayList<String>()
                    // Any local id absent from the pull is collected here; deletion waits until
                    // every pulled customer has been written.
                    for (id in alreadySavedIds) {
                        if (!shouldNotDeleteThisIds.contains(id)) {
                            deletableIds.add(id)
                        }
                    }

                    LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                        Intent("message_receiver").putExtra("message", "Setting up")
                    )
                    for (id in deletableIds) {
                        appDatabase.customerDao().delete(id)
                    }
                } else {
                    LogUtils.e("Skiping Saving customers")
                }

                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                    Intent("message_receiver").putExtra("message", "Finishing up")
                )
                //saving floors
                appDatabase.tableDao().deleteAll()
                // Tables are deleted together with floors and rebuilt only from the tables nested
                // in the pulled floors, so a pull without floors leaves both empty.
                appDatabase.floorDao().deleteAll()


                //saving floors
                if (dbPull.floors != null && !dbPull.floors!!.isEmpty()) appDatabase.floorDao().insertMultiple(dbPull.floors)

                val tables = ArrayList<Table>()

                //saving tables
                for (floor in dbPull.floors.orEmpty()) {
                    // Floors that are null or have no tables add nothing.
                    if (floor?.tables != null && !floor.tables.isEmpty()) {
                        tables.addAll(floor.tables)
                    }
                }

                if (tables.size > 0) appDatabase.tableDao().insertMultiple(tables)

                //saving table statuses
                if (dbPull.table_statuses != null && !dbPull.table_statuses!!.isEmpty()) {
                    // Table statuses are inserted without clearing the table; the MyApp cache is
                    // replaced only when the pull has some.
                    val tableStatusDao = appDatabase.tableStatusDao()!!
                    tableStatusDao.insertMultiple(dbPull.table_statuses)
                    myApp.tableStatuses.clear()
                    val list = myApp.tableStatuses
                    list.addAll(dbPull.table_statuses!!)
                }


                //saving order statuses
                if (dbPull.order_statuses != null && !dbPull.order_statuses!!.isEmpty()) {
                    // Order statuses, unlike table statuses, are cleared first, but only when the
                    // pull brings a non-empty list.
                    appDatabase.orderStatuesDao().deleteAll()
                    appDatabase.orderStatuesDao().insertMultiple(dbPull.order_statuses)
                    myApp.orderStatuses.clear()
                    val list = myApp.orderStatuses
                    list.addAll(dbPull.order_statuses!!)
                }


                //deposit types
                if (dbPull.deposit_types != null && !dbPull.deposit_types!!.isEmpty()) {
                    // Deposit types live in preferences, not the database; payment methods and
                    // print blocks below are inserted on top of existing rows.
                    myPreferences.saveDepositTypes(dbPull.deposit_types)
                }

                //saving payment_methods
                if (dbPull.payment_methods != null && !dbPull.payment_methods!!.isEmpty()) {
                    appDatabase.paymentMethodDao().insertMultiple(dbPull.payment_methods)
                }

                //saving print_blocks
                if (dbPull.print_blocks != null && !dbPull.print_blocks!!.isEmpty()) {
                    appDatabase.printBlockDao().insertMultiple(dbPull.print_blocks)
                }


                if (dbPull.business != null) {
                    // The pulled business replaces the one on the snapshot admin. The first card
                    // reader, if any, becomes the default, and the admin is saved both for normal
                    // use and for offline login.
                    loggedInAdmin!!.selected_business = dbPull.business
                    if (dbPull.business!!.card_readers != null && !dbPull.business!!.card_readers!!
                            .isEmpty()
                    )
                        myPreferences.saveDefaultCardReader(dbPull.business!!.card_readers!![0])

                    myPreferences.saveLoggedInAdmin(loggedInAdmin)
                    myPreferences.saveForOfflineLoginLoggedInAdmin(loggedInAdmin)
                }

                // Vouchers are always cleared before the loop below writes the pulled ones.
                appDatabase.voucherDao().deleteAll()

                //saving vouchers
                var voucherIds = ArrayList<String>()

                if (dbPull.vouchers != null && !dbPull.vouchers!!.isEmpty()) {
                    for (voucher in dbPull.vouchers!!) {
                        voucherIds.add(toNonNullString(voucher!!.id))
                        val dbVoucher = appDatabase.voucherDao().view(voucher.id)
                        // Each voucher's customer is linked to a local row. A customer not yet
                        // stored is inserted and the returned row id, cast to Int, becomes both
                        // the voucher's _customer_id and the customer's _id; a stored one keeps
                        // its existing _id and is inserted again with it.
                        val dbCustomer = appDatabase.customerDao().view(voucher.customer?.id)
                        if (dbCustomer == null) {
                            voucher._customer_id = appDatabase.customerDao().insert(voucher.customer).toInt()
                            voucher.customer?._id = voucher._customer_id
                        } else {
                            voucher.customer?._id = dbCustomer._id
                            appDatabase.customerDao().insert(voucher.customer)
                            voucher._customer_id = dbCustomer._id
                            voucher.customer?._id = dbCustomer._id
                        }
                        if (dbVoucher != null) {
                            voucher._id = dbVoucher._id
                        }

                        appDatabase.voucherDao().insert(voucher)
                    }
                }

                //saving reservations
                if (dbPull.reservations != null) {
                    // A present list, even an empty one, clears all reservations, while a null
                    // list leaves them untouched. Customers are linked the same way as for
                    // vouchers.
                    appDatabase.reservationDao().deleteAll()
                    for (res in dbPull.reservations!!) {
                        val dbRes = appDatabase.reservationDao().view(res!!.id)
                        val dbCustomer = appDatabase.customerDao().view(res.customer?.id)
                        if (dbCustomer != null) {
                            res.customer?._id = dbCustomer._id
                            res._customer_id = dbCustomer._id
                            appDatabase.customerDao().insert(res.customer)
                        } else {
                            res._customer_id = appDatabase.customerDao().insert(res.customer).toInt()
                            res.customer?._id = res._customer_id
                        }
                        if (dbRes != null) {
                            res._id = dbRes._id
                        }
                        appDatabase.reservationDao().insert(res)
                    }
                }

                // These last steps run only when every section above succeeded; saving the pull
                // status here is what makes a later fragment instance skip the customer sync.
                myApp.setupData()
                myPreferences.savePullStatus(true)
                fetchPrintSettings(nextMethod)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /** Saves the print layouts, then goes on to the online orders whether or not they came. */
    private fun fetchPrintSettings(nextMethod: () -> Unit) {
        // If no Retrofit instance is available, the ?. chain leaves call null, nothing is enqueued
        // and the chain stops before nextMethod.
        val call = RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)?.fetchPrintSetting()
        call?.enqueue(object : Callback<ArrayList<PrintSetting>> {
            override fun onResponse(call: Call<ArrayList<PrintSetting>>, response: Response<ArrayList<PrintSetting>>) {
                if (response.isSuccessful && response.body() != null) myPreferences.savePrintSetting(response.body())
                fetchOnlineOrders(nextMethod)
            }

            override fun onFailure(call: Call<ArrayList<PrintSetting>>, t: Throwable) = fetchOnlineOrders(nextMethod)
        })
    }

    private fun fetchOnlineOrders(nextMethod: () -> Unit) {
        try {
            LogUtils.e("Fetching Site Settings")
            val retrofit: Retrofit? = RetrofitClientInstance.getRetrofitInstance()
            val api = retrofit?.create<InterfaceAPI>(InterfaceAPI::class.java)
            val call = api?.fetchOnlineOrders()
            call?.enqueue(object : Callback<List<Order>> {
                override fun onResponse(call: Call<List<Order>>, response: Response<List<Order>>) {
                    // The reply is handed to an IO coroutine, and orderSaverAsync, or nextMethod
                    // when the reply has no body, runs from there.
                    lifecycleScope.launch(Dispatchers.IO) {
                        val orders = response.body()
                        if (response.isSuccessful && orders != null) {
                            orderSaverAsync(orders, nextMethod)
                        } else {
                            // An unsuccessful response still calls nextMethod, so the user goes on
                            // without online orders.
                            nextMethod()
                        }
                    }
                }

                // On a network failure only a toast is shown, and only while the fragment still
                // has a context. nextMethod is not called in this case, so the flow stays on this
                // screen.
                override fun onFailure(call: Call<List<Order>>, t: Throwable) {
                    context?.let { showCustomToast(it, toNonNullString(t.message)) }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Merges the server's online orders into the local order tables, then calls nextMethod. It
     * works in two passes: orders whose unique_id is already stored locally are refreshed in the
     * first loop, and orders not yet stored are written in the second.
     */
    fun orderSaverAsync(listOfOrder: List<Order>?, nextMethod: () -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                Intent("message_receiver").putExtra("message", "Saving Orders")
            )
            val parameterOrders  = listOfOrder

            val allOrderIds = ArrayList<String>()
            val newOnlineOrders = ArrayList<Order>()
            if (parameterOrders != null) {
                for (obj in parameterOrders) {
                    allOrderIds.add(obj.unique_id)
                }
            }

            // One query fetches every local order whose unique_id is among the server's ids, so
            // the matching below compares in memory instead of querying per order.
            var localOrdersWithOnlineID: List<Order>? = appDatabase.orderDao()
                .listWithOnlineIdsWithUniqueId(allOrderIds)

            var alreadyExists: Boolean

            // The !! requires a non-null listOfOrder. Matching ignores case, so server "AB12" and
            // local "ab12" count as the same order and it does not go to newOnlineOrders.
            for (onlineOrder in parameterOrders!!) {
                alreadyExists = false
                if (localOrdersWithOnlineID != null) {
                    for (obj in localOrdersWithOnlineID!!) {
                        if (onlineOrder.unique_id.equals(obj.unique_id, ignoreCase = true)) {
                            alreadyExists = true
                            break
                        }
                    }
                }

                if (!alreadyExists) newOnlineOrders.add(onlineOrder)
            }
            // First pass: each local match is paired with its server copy by unique_id, again
            // ignoring case; the query result must be non-null for this !!.
            for (dbOrder in localOrdersWithOnlineID!!) {
                var onlineOrder: Order? = null
                for (o in parameterOrders) {
                    if (o.unique_id.equals(dbOrder.unique_id, ignoreCase = true)) {
                        onlineOrder = o
                        break
                    }
                }
                if (onlineOrder != null) {
                    // A local order not yet uploaded to the server is left alone, so unsent local
                    // changes are not overwritten by the server copy.
                    if (!dbOrder.i_uploaded_on_server) {
                        LogUtils.e("Order is not updated on server")
                        continue
                    }
                    // Equal updated_at strings, compared ignoring case, mean nothing changed on
                    // the server, so the order is skipped. The server's updated_at must be
                    // non-null whenever the local one is set.
                    if (dbOrder.updated_at != null && dbOrder.updated_at!!.lowercase(Locale.ROOT)
                            .equals(
                                onlineOrder.updated_at!!.lowercase(Locale.ROOT),
                                ignoreCase = true
                            )
                    ) {
                        LogUtils.e("Continuing... second")
                        continue
                    }

                    // The customer is looked up by the order's server customer_id; a missing one
                    // is inserted and the new row id from insert is used.
                    var customer: Customer? =
                        appDatabase.customerDao().view(onlineOrder.customer_id)
                    var customerId = 0
                    if (customer == null) {
                        customerId = appDatabase.customerDao().insert(onlineOrder.customer)
                            .toInt()
                        customer = onlineOrder.customer
                    } else {
                        // keep the local row id, store the server's customer data
                        val existingCustomerId = customer._id
                        customer = onlineOrder.customer
                        customer!!._id = existingCustomerId
                        appDatabase.customerDao().update(customer)
                        customerId = customer._id
                    }

                    // The order row points at the local customer row, takes the customer's name,
                    // and is marked uploaded so later runs treat it as in step with the server.
                    onlineOrder._customer_id = customerId
                    onlineOrder.customer!!._id = customerId
                    onlineOrder.customer_name = customer!!.name
                    onlineOrder.i_uploaded_on_server = true

                    var orderId = 0


                    if (dbOrder == null) {
                        orderId = appDatabase.orderDao().insert(onlineOrder).toInt()
                        onlineOrder._id = orderId
                    } else {
                        onlineOrder._id = dbOrder._id
                        orderId = dbOrder._id
                        // A local order whose order_status_id is "5" keeps its stored row: the
                        // server copy is not written over it, though its splits, payments and
                        // items below are still synced.
                        if (!dbOrder.order_status_id.equals(
                                "5",
                                ignoreCase = true
                            )
                        ) appDatabase.orderDao().update(onlineOrder)
                    }

                    // Splits are saved before payments and items because both look up their split
                    // by server id to fill _order_split_id with the split's local row id.
                    var shouldNotDeleteThisIds: ArrayList<String?> = ArrayList<String?>()

                    if (onlineOrder.order_splits != null) {
                        for (split in onlineOrder.order_splits!!) {
                            shouldNotDeleteThisIds.add(split.id)
                            split._order_id = orderId
                            val dbSplit = appDatabase.orderSplitDao().view(split.id)
                            if (dbSplit == null) split._id =
                                appDatabase.orderSplitDao().insert(split).toInt()
                            else {
                                split._id = dbSplit._id
                                appDatabase.orderSplitDao().update(split)
                            }
                        }
                    }
                    // Receives the order's row id together with every split id the server sent for
                    // it.
                    appDatabase.orderSplitDao()
                        .deleteOtherIdsButNotThis(orderId, shouldNotDeleteThisIds)

                    shouldNotDeleteThisIds = ArrayList<String?>()
                    if (onlineOrder.order_payments != null) {
                        for (payment in onlineOrder.order_payments!!) {
                            shouldNotDeleteThisIds.add(payment.id)
                            payment._order_id = orderId
                            val dbPayment = appDatabase.orderPaymentDao().view(payment.id)
                            // A new payment is inserted once to get its row id, then written again
                            // at the end of the loop after its split link is filled in.
                            if (dbPayment == null) payment._id =
                                appDatabase.orderPaymentDao().insert(payment).toInt()
                            else payment._id = dbPayment._id

                            if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                                val orderSplit =
                                    appDatabase.orderSplitDao().view(payment.order_split_id)
                                if (orderSplit != null) {
                                    payment._order_split_id = orderSplit._id
                                }
                            }

                            appDatabase.orderPaymentDao().insert(payment)
                        }
                    }
                    appDatabase.orderPaymentDao()
                        .deleteOtherIdsButNotThis(orderId, shouldNotDeleteThisIds)

                    if (onlineOrder.order_items != null) {
                        // All items of the order are deleted first and then written again from the
                        // server list.
                        appDatabase.orderItemDao().deleteAll(orderId)
                        for (orderItem in onlineOrder.order_items!!) {
                            orderItem._order_id = orderId

                            val dbOrderItem = myApp.appDatabase.orderItemDao().view(orderItem.id)

                            if (!Validators.isNullOrEmpty(orderItem.order_split_id)) {
                                val orderSplit =
                                    appDatabase.orderSplitDao().view(orderItem.order_split_id)
                                if (orderSplit != null) {
                                    orderItem._order_split_id = orderSplit._id
                                }
                            }


                            var orderItemId = 0
                            if (dbOrderItem == null) {
                                // If the insert throws, the exception is swallowed and orderItemId
                                // stays 0, so the addon and ingredient rows below are written with
                                // _order_item_id 0.
                                try {
                                    orderItemId =
                                        appDatabase.orderItemDao().insert(orderItem).toInt()
                                    orderItem._id = orderItemId
                                } catch (ignored: Exception) {
                                }
                            } else {
                                orderItemId = dbOrderItem._id
                                orderItem._id = orderItemId
                                appDatabase.orderItemDao().update(orderItem)
                            }

                            var addonTotal = 0f
                            var ingredientTotal = 0f

                            shouldNotDeleteThisIds = ArrayList<String?>()
                            if (orderItem.order_item_addons != null) {
                                for (itemAddon in orderItem.order_item_addons!!) {
                                    shouldNotDeleteThisIds.add(itemAddon.id)
                                    itemAddon._order_item_id = orderItemId
                                    // Worked total: addons of 2 × 1.5 and 1 × 0.5 give addonTotal
                                    // 3.5; for an item of quantity 2 the stored addon total
                                    // becomes 7.0 after the multiplication below.
                                    itemAddon.total = itemAddon.quantity * itemAddon.price
                                    addonTotal = addonTotal + itemAddon.total
                                    val dbAddon = appDatabase.orderItemAddonDao().view(itemAddon.id)
                                    if (dbAddon == null) itemAddon._id =
                                        appDatabase.orderItemAddonDao().insert(itemAddon).toInt()
                                    else {
                                        itemAddon._id = dbAddon._id
                                        appDatabase.orderItemAddonDao().update(itemAddon)
                                    }
                                }
                            }
                            appDatabase.orderItemAddonDao()
                                .deleteOtherIdsButNotThis(orderItemId, shouldNotDeleteThisIds)


                            if (orderItem.order_item_ingredients != null) {
                                // The item's ingredients are cleared before the loop, whereas
                                // addons are pruned afterwards by id.
                                appDatabase.orderItemIngredientDao().deleteAll(orderItemId)
                                for (itemIngredient in orderItem.order_item_ingredients!!) {
                                    itemIngredient._order_item_id = orderItemId
                                    itemIngredient.total =
                                        itemIngredient.quantity * itemIngredient.price
                                    ingredientTotal = ingredientTotal + itemIngredient.total
                                    val dbAddon =
                                        appDatabase.orderItemIngredientDao().view(itemIngredient.id)
                                    if (dbAddon == null) itemIngredient._id =
                                        appDatabase.orderItemIngredientDao()
                                            .insert(itemIngredient).toInt()
                                    else {
                                        itemIngredient._id = dbAddon._id
                                        appDatabase.orderItemIngredientDao().update(itemIngredient)
                                    }
                                }
                            }
                            // Until here the totals cover a single unit of the item; multiplying
                            // by the item quantity gives the line totals stored by
                            // updateOrderItemTotal.
                            ingredientTotal = ingredientTotal * orderItem.quantity.toFloat()
                            addonTotal = addonTotal * orderItem.quantity.toFloat()
                            myApp.appDatabase.orderItemDao().updateOrderItemTotal(
                                orderItemId,
                                addonTotal,
                                ingredientTotal
                            )
                        }
                    }
                }
            }


            // Second pass; the counter starts at 1, so with four new orders the first message
            // reads "Saving Orders 1 of 4".
            var count = 1
            Log.e("ORDERS", "Saving order start size:" + newOnlineOrders.size)
            for (order in newOnlineOrders) {

                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(
                    Intent("message_receiver").putExtra(
                        "message",
                        "Saving Orders " + count + " of " + newOnlineOrders.size
                    )
                )
                // Looked up again by unique_id. A match with the same updated_at is skipped, and
                // any match needs a non-null local updated_at for the !!.
                val dbOrder = appDatabase.orderDao().viewByUniqueId(order.unique_id)

                if (dbOrder != null) {
                    if (dbOrder.updated_at!!.lowercase(Locale.ROOT)
                            .equals(
                                order.updated_at!!.lowercase(Locale.ROOT),
                                ignoreCase = true
                            )
                    ) {
                        LogUtils.e("Continuing...")
                        continue
                    }
                }

                // The customer, status "5" and split, payment and item steps below repeat those of
                // the first pass; here split, payment and addon ids must also be non-null because
                // of the !!.
                var customer: Customer? =
                    appDatabase.customerDao().view(order.customer_id)
                var customerId = 0
                if (customer == null) {
                    customerId = appDatabase.customerDao().insert(order.customer)
                        .toInt()
                    customer = order.customer
                } else {
                    // keep the local row id, store the server's customer data
                    val existingCustomerId = customer._id
                    customer = order.customer
                    customer!!._id = existingCustomerId
                    appDatabase.customerDao().update(customer)
                    customerId = customer._id
                }

                order._customer_id = customerId
                order.customer!!._id = customerId
                order.customer_name = customer!!.name
                order.i_uploaded_on_server = true

                var orderId = 0


                if (dbOrder == null) {
                    orderId = appDatabase.orderDao().insert(order).toInt()
                    order._id = orderId
                } else {
                    order._id = dbOrder._id
                    orderId = dbOrder._id
                    if (!dbOrder.order_status_id.equals("5", ignoreCase = true))
                        appDatabase.orderDao().update(order)
                }

                var shouldNotDeleteThisIds: ArrayList<String?> = ArrayList<String?>()

                if (order.order_splits != null) {
                    for (split in order.order_splits!!) {
                        shouldNotDeleteThisIds.add(split.id!!)
                        split._order_id = orderId
                        val dbSplit = appDatabase.orderSplitDao().view(split.id)
                        if (dbSplit == null) split._id =
                            appDatabase.orderSplitDao().insert(split).toInt()
                        else {
                            split._id = dbSplit._id
                            appDatabase.orderSplitDao().update(split)
                        }
                    }
                }
                appDatabase.orderSplitDao()
                    .deleteOtherIdsButNotThis(orderId, shouldNotDeleteThisIds)

                shouldNotDeleteThisIds = ArrayList<String?>()
                if (order.order_payments != null) {
                    for (payment in order.order_payments!!) {
                        shouldNotDeleteThisIds.add(payment.id!!)
                        payment._order_id = orderId
                        val dbPayment =
                            appDatabase.orderPaymentDao().view(payment.id)
                        if (dbPayment == null) payment._id =
                            appDatabase.orderPaymentDao().insert(payment).toInt()
                        else payment._id = dbPayment._id

                        if (!Validators.isNullOrEmpty(payment.order_split_id)) {
                            val orderSplit = appDatabase.orderSplitDao()
                                .view(payment.order_split_id)
                            if (orderSplit != null) {
                                payment._order_split_id = orderSplit._id
                            }
                        }

                        appDatabase.orderPaymentDao().insert(payment)
                    }
                }
                appDatabase.orderPaymentDao()
                    .deleteOtherIdsButNotThis(orderId, shouldNotDeleteThisIds)

                if (order.order_items != null) {
                    appDatabase.orderItemDao().deleteAll(orderId)
                    for (orderItem in order.order_items!!) {
                        orderItem._order_id = orderId

                        val dbOrderItem = myApp.appDatabase.orderItemDao().view(orderItem.id)

                        if (!Validators.isNullOrEmpty(orderItem.order_split_id)) {
                            val orderSplit =
                                appDatabase.orderSplitDao().view(orderItem.order_split_id)
                            if (orderSplit != null) {
                                orderItem._order_split_id = orderSplit._id
                            }
                        }


                        var orderItemId = 0
                        if (dbOrderItem == null) {
                            try {
                                orderItemId =
                                    appDatabase.orderItemDao().insert(orderItem).toInt()
                                orderItem._id = orderItemId
                            } catch (ignored: Exception) {
                            }
                        } else {
                            orderItemId = dbOrderItem._id
                            orderItem._id = orderItemId
                            appDatabase.orderItemDao().update(orderItem)
                        }

                        var addonTotal = 0f
                        var ingredientTotal = 0f

                        shouldNotDeleteThisIds = ArrayList<String?>()
                        if (orderItem.order_item_addons != null) {
                            for (itemAddon in orderItem.order_item_addons!!) {
                                shouldNotDeleteThisIds.add(itemAddon.id!!)
                                itemAddon._order_item_id = orderItemId
                                itemAddon.total = itemAddon.quantity * itemAddon.price
                                addonTotal = addonTotal + itemAddon.total
                                val dbAddon = appDatabase.orderItemAddonDao().view(itemAddon.id)
                                if (dbAddon == null) itemAddon._id =
                                    appDatabase.orderItemAddonDao().insert(itemAddon).toInt()
                                else {
                                    itemAddon._id = dbAddon._id
                                    appDatabase.orderItemAddonDao().update(itemAddon)
                                }
                            }
                        }
                        appDatabase.orderItemAddonDao()
                            .deleteOtherIdsButNotThis(orderItemId, shouldNotDeleteThisIds)


                        if (orderItem.order_item_ingredients != null) {
                            appDatabase.orderItemIngredientDao().deleteAll(orderItemId)
                            for (itemIngredient in orderItem.order_item_ingredients!!) {
                                itemIngredient._order_item_id = orderItemId
                                itemIngredient.total =
                                    itemIngredient.quantity * itemIngredient.price
                                ingredientTotal = ingredientTotal + itemIngredient.total
                                val dbAddon =
                                    appDatabase.orderItemIngredientDao().view(itemIngredient.id)
                                if (dbAddon == null) itemIngredient._id =
                                    appDatabase.orderItemIngredientDao().insert(itemIngredient)
                                        .toInt()
                                else {
                                    itemIngredient._id = dbAddon._id
                                    appDatabase.orderItemIngredientDao().update(itemIngredient)
                                }
                            }
                        }
                        ingredientTotal = ingredientTotal * orderItem.quantity.toFloat()
                        addonTotal = addonTotal * orderItem.quantity.toFloat()
                        myApp.appDatabase.orderItemDao()
                            .updateOrderItemTotal(orderItemId, addonTotal, ingredientTotal)
                    }
                }
                // Raised only for orders that reach the end of the loop; a skipped order does not
                // advance the counter shown in the message.
                ++count
            }

            // nextMethod navigates to the next screen. The refresh flag is set once all orders have
            // been written.
            nextMethod()
            myApp.shallWeRefreshOrders = true
        }
    }

    /**
     * The receiver is registered only while resumed, so progress reaches tvMessage just while the
     * screen is in front. LocalBroadcastManager does not queue broadcasts for receivers that are
     * not registered, so messages sent meanwhile are dropped.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (textMessageReceiver != null) LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(textMessageReceiver, IntentFilter("message_receiver"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Paired with the registration in onResume, so the receiver is never left registered
            // after the fragment pauses.
            if (textMessageReceiver != null) LocalBroadcastManager.getInstance(requireActivity())
                .unregisterReceiver(textMessageReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * LocalBroadcastManager delivers each sendBroadcast on the main thread, so messages sent from
     * the IO coroutines reach this receiver on the UI thread, where the binding's text view can be
     * set.
     */
    private var textMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewDataBinding!!.tvMessage.text = intent.getStringExtra("message")
        }
    }
}
