/*
 * A settings screen that lets the user erase orders or run a factory reset after two dialogs, one
 * to confirm and one to enter the admin password. A tap reaches onClick, which opens a
 * confirmation dialog, then factoryResetEnterPassword, and on a correct password factoryResetApi.
 * That method sends a Retrofit request on an IO coroutine, and its callback clears the matching
 * local database tables and shows a result dialog that leads to the dashboard. A type string is
 * passed through all three steps and chooses the prompt text, the endpoint, the local cleanup and
 * the result message; any string outside the known values is treated as a factory reset.
 */
package com.ixdavel.mobile.ui.settings

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ixdavel.mobile.R
import com.ixdavel.mobile.databinding.ActivitySettingsBinding
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself as the click listener for four bound views and handles every tap in one
 * onClick.
 */
class SettingsActivity : BaseFragment<ActivitySettingsBinding>(), View.OnClickListener {
    /**
     * Application singleton that supplies the stored preferences (admin password, business, device
     * and user data) and the local database used after a reset.
     */
    private val myApp = MyApp.ourInstance

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun setupUI() {
        setClickListener()
    }

    /**
     * Uses viewDataBinding!!, so it must only run once the binding exists, as it does when called
     * from setupUI.
     */
    private fun setClickListener() {
        viewDataBinding!!.constSettings.setOnClickListener(this)
        viewDataBinding!!.txtEraseAllOrder.setOnClickListener(this)
        viewDataBinding!!.txtFactoryReset.setOnClickListener(this)
        viewDataBinding!!.imgBack.setOnClickListener(this)
    }

    /**
     * Dispatches on the view id; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> {
                findNavController().popBackStack()

            }

            // Confirm leads to the password prompt with type "factory_reset"; cancel runs an empty
            // callback, so nothing else happens.
            R.id.txtFactoryReset -> {
                requireContext().openConfirmationWithCallbackDialog(
                    getString(R.string.confirmation),
                    getString(R.string.confirmation_factory_reset),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false,
                    false,
                    {
                        factoryResetEnterPassword("factory_reset")
                    },
                    {

                    })
            }

            // Same flow as the factory reset entry, but with type "orders", which erases only
            // order data.
            R.id.txtEraseAllOrder -> {
                requireContext().openConfirmationWithCallbackDialog(
                    getString(R.string.confirmation),
                    getString(R.string.confirmation_orders),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false,
                    false,
                    {
                        factoryResetEnterPassword("orders")
                    },
                    {

                    })
            }

            // Reveals the hidden reset section; nothing in this class hides it again.
            R.id.constSettings -> {
                viewDataBinding!!.constFactoryReset.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the password prompt for a type matched case-insensitively, so "ORDERS" gets the
     * orders text. An unmatched type keeps the factory reset message, and the title is the same
     * for every type.
     */
    private fun factoryResetEnterPassword(type: String) {


        var message = "Please enter password to complete factory data reset"
        var title = "Please enter password"

        if (type.equals("orders", true)) {
            message = "Please enter password to erase all orders"
        }

        if (type.equals("reservations", true)) {
            message = "Please enter password to erase all reservations"
        }

        if (type.equals("cashdraw", true)) {
            message = "Please enter password to erase cash drawer log"
        }

        if (type.equals("calllogs", true)) {
            message = "Please enter password to erase caller ID log"
        }


        // The confirm callback's value is compared with the stored admin password; a match calls
        // factoryResetApi with the same type, otherwise a toast is shown and no request is sent.
        requireContext().openConfirmationWithCallbackDialog(
            title,
            message,
            "Cancel",
            "Confirm",
            true,
            false,
            {
                if (it == myApp.myPreferences.eposAdminPassword) factoryResetApi(type)
                else requireContext().showCustomToast("Invalid password")
            },
            {

            })

    }

    /**
     * Picks the endpoint by appending a path to the base URL, with "epos/factory-reset" as the
     * default for "factory_reset" and any unknown type.
     */
    private fun factoryResetApi(type: String) {

        val appDatabase = myApp.appDatabase

        var url = RetrofitClientInstance.ubsidiBaseUrl() + "epos/factory-reset"

        if (type.equals("orders", true)) {
            url = RetrofitClientInstance.ubsidiBaseUrl() + "epos/orders/delete-all"
        }

        if (type.equals("reservations", true)) {
            url = RetrofitClientInstance.ubsidiBaseUrl() + "epos/reservations/delete-all"
        }

        if (type.equals("cashdraw", true)) {
            url = RetrofitClientInstance.ubsidiBaseUrl() + "epos/cashdraw-logs/delete-all"
        }

        if (type.equals("calllogs", true)) {
            url = RetrofitClientInstance.ubsidiBaseUrl() + "epos/call-logs/delete-all"
        }

        // The progress bar is shown before the request, and each response or failure branch below
        // hides it.
        viewDataBinding!!.progressSetting.visibility = View.VISIBLE

        lifecycleScope.launch(Dispatchers.IO) {
            val retrofit = RetrofitClientInstance.getRetrofitInstance()
            val apiService = retrofit?.create(InterfaceAPI::class.java)
            // Sends the chosen URL with the business id, device id, device name and order sync
            // mode as strings, plus the logged-in user's id, or "" when nobody is logged in.
            val call = apiService?.factoryReset(
                url,
                myApp.myPreferences!!.businessId.toNonNullString(),
                (myApp.myPreferences!!.registeredDevice?.device_id).toNonNullString(),
                (myApp.myPreferences!!.registeredDevice?.name).toNonNullString(),
                myApp.myPreferences!!.orderSyncMode.toNonNullString(),
                if (myApp.myPreferences!!.loggedInUser == null) ""
                else myApp.myPreferences!!.loggedInUser!!.id
            )

            // enqueue runs the request asynchronously; on Android, Retrofit delivers these
            // callbacks on the main thread, which lets them update views directly.
            call?.enqueue(object : Callback<JSONObject> {
                override fun onResponse(
                    call: Call<JSONObject>, response: Response<JSONObject>
                ) {
                    // A non-2xx reply, e.g. 500, hides the progress bar, shows "Error 500" and
                    // returns before any local data is touched.
                    if (!response.isSuccessful) {
                        viewDataBinding?.progressSetting?.visibility = View.GONE
                        context?.showCustomToast("Error ${response.code()}")
                        return
                    }

                    var message = "Factory Reset settings done"

                    if (type.equals("orders", true)) {
                        message = "Orders deleted successfully"

                    }

                    if (type.equals("reservations", true)) {

                        // For reservations the local rows and the reservation key counter are
                        // cleared directly in this callback.
                        appDatabase.emptyPulledDao().nukeReservations()
                        appDatabase.reservationDao().resetReservationPrimaryKey()

                        message = "Reservations deleted successfully"
                    }

                    if (type.equals("cashdraw", true)) {
                        message = "Cash draw logs deleted successfully"
                    }

                    if (type.equals("calllogs", true)) {

                        message = "Call logs deleted successfully"
                    }

                    // For orders and a factory reset, the local cleanup runs on a separate IO
                    // coroutine, and the result dialog appears only after it finishes.
                    if (type.equals("orders", true) || type.equals("factory_reset", true)) {
                        // Clear the local order data before reporting the result
                        lifecycleScope.launch(Dispatchers.IO) {

                            if (type.equals(
                                    "factory_reset",
                                    true
                                ) || type.equals("orders", true)
                            ) {
                                // Removes customer rows matched by the blank name "" and a null
                                // mobile number.
                                appDatabase.customerDao().deleteBlankNameAndMobileNumber("", null)
                            }

                            // Order detail tables (ingredients, addons, items, payments, splits)
                            // are emptied first and the order table last.
                            appDatabase.emptyPulledDao().nukeOrderItemIngredient()
                            appDatabase.emptyPulledDao().nukeOrderItemAddon()
                            appDatabase.emptyPulledDao().nukeOrderItem()
                            appDatabase.emptyPulledDao().nukeOrderPayment()
                            appDatabase.emptyPulledDao().nukeOrderSplit()
                            appDatabase.emptyPulledDao().nukeOrder()
                            // After the rows are gone, the order key counters are reset and every
                            // dining table is freed.
                            appDatabase.orderDao().resetOrderRelatedPrimaryKey()
                            appDatabase.tableDao().freeAllTables()
                            // Erasing the orders keeps the reservations; a factory reset clears them too.
                            if (type.equals("factory_reset", true)) {
                                appDatabase.emptyPulledDao().nukeReservations()
                                appDatabase.reservationDao().resetReservationPrimaryKey()
                            }

                            // Switches back to the main thread because the progress bar and the
                            // dialog are views.
                            withContext(Dispatchers.Main) {
                                viewDataBinding!!.progressSetting.visibility = View.GONE
                                // Shows a single "Okay" button (empty cancel text); confirming
                                // navigates to the dashboard.
                                requireContext().openConfirmationWithCallbackDialog(
                                    "Message",
                                    message,
                                    "",
                                    "Okay",
                                    false,
                                    false,
                                    {
                                        findNavController().navigate(SettingsActivityDirections.actionSettingsActivityToDashboard())
                                    },
                                    {

                                    })
                            }
                        }
                    } else {

                        // Reservations, cash drawer and call log types need no coroutine, so the
                        // dialog is shown at once.
                        viewDataBinding!!.progressSetting.visibility = View.GONE
                        requireContext().openConfirmationWithCallbackDialog(
                            "Message",
                            message,
                            "",
                            "Okay",
                            false,
                            false,
                            {
                                findNavController().navigate(SettingsActivityDirections.actionSettingsActivityToDashboard())
                            },
                            {

                            })

                    }


                }

                // Covers network errors or exceptions thrown while building or reading the
                // request: the progress bar is hidden, the error text (or a non-null fallback) is
                // shown in a toast and logged.
                override fun onFailure(call: Call<JSONObject>, t: Throwable) {

                    viewDataBinding?.progressSetting?.visibility = View.GONE
                    context?.showCustomToast(t.message.toNonNullString())
                    Log.e("Throwable", "ThrowableThrowable " + t.message)
                }
            })
        }


    }
}
