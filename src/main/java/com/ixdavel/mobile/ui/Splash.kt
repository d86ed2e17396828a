/*
 * Decides which screen follows app launch, using saved preferences, local database tables and two
 * server requests. After the view is created, an HTTP probe runs on an IO coroutine, and on either
 * outcome handleNavigation runs on the main thread and sends incomplete setups to login, business
 * selection or device registration. For an approved device it tags Crashlytics, then either
 * fetches site settings or goes straight to checkPullData, which loads cached settings and table
 * statuses into MyApp and chooses between pulling data, routing offline, or validating the device
 * with the server. Error codes from both requests are mapped by siteSettingFailed and
 * deviceValidateFailed; for 401 both clear the session and restart this screen.
 */
package com.ixdavel.mobile.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.databinding.FragmentSplashBinding
import com.ixdavel.mobile.model.Device
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.convertMsToDesiredFormat
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * First fragment at launch; all of its work starts from onViewCreated rather than setupUI.
 */
class Splash : BaseFragment<FragmentSplashBinding>() {

    /**
     * These three are lateinit and assigned in onViewCreated, so every method below depends on
     * onViewCreated having run first, or it throws UninitializedPropertyAccessException.
     */
    lateinit var myPreferences: MyPreferences
    lateinit var appDatabase: AppDatabase
    lateinit var myApp: MyApp

    override fun getLayoutId() = R.layout.fragment_splash

    override fun setupUI() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared objects must be taken from the MyApp singleton before
        // checkInternetConnectivity, because every later step reads preferences, the database or
        // the in-memory caches through them.
        myApp = MyApp.ourInstance
        myPreferences = myApp.myPreferences
        appDatabase = myApp.appDatabase

        checkInternetConnectivity()
    }

    /**
     * Probes the base URL from the IO dispatcher; the response code does not influence the route,
     * because handleNavigation is called both after a successful connect and after an IOException,
     * so the probe can only delay navigation by up to the timeouts.
     */
    private fun checkInternetConnectivity() {
        lifecycleScope.launch(Dispatchers.IO) {
            var urlc: HttpURLConnection? = null
            try {
                urlc = URL(RetrofitClientInstance.ubsidiBaseUrl()).openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Test")
                urlc.setRequestProperty("Connection", "close")
                // The 1500 ms timeout limits both the connect and read phases of the probe.
                urlc.connectTimeout = 1500
                urlc.readTimeout = urlc.connectTimeout
                urlc.connect()
                (urlc.responseCode == 200).toString()

                // Navigation has to go back to the main thread, because the NavController must not
                // be used from the IO dispatcher.
                withContext(Dispatchers.Main) {
                    handleNavigation()
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
                LogUtils.e(e1.message)
                withContext(Dispatchers.Main) {
                    handleNavigation()
                }
            } finally {
                // Runs on both the success and the IOException path; urlc is still null if
                // creating the URL or opening the connection threw, hence the safe call.
                urlc?.disconnect()
            }
        }
    }

    /**
     * Checks the setup in order: business id, then device approval, then data loading. Any
     * exception, for example from navigate, is only printed, and the splash screen stays visible.
     */
    private fun handleNavigation() {
        try {
            // An empty business id means setup is unfinished: a saved admin goes on to choose a
            // business, and no admin means the login screen.
            if (toNonNullString(myPreferences.businessId) == "") {
                if (myPreferences.loggedInAdmin != null) {
                    findNavController().navigate(SplashDirections.actionSplashToSelectBusiness())
                } else {
                    findNavController().navigate(SplashDirections.actionSplashToLogin())
                }
            } else {

                // A device counts as usable only when it is stored, not disabled and has a status
                // equal to "approved" ignoring case; for example "Approved" passes, while
                // "pending" or an empty status leads to device registration.
                if (myPreferences.registeredDevice == null ||
                    myPreferences.registeredDevice!!.disabled ||
                    Validators.isNullOrEmpty(myPreferences.registeredDevice!!.status) ||
                    !myPreferences.registeredDevice!!.status.equals("approved", true)
                ) {
                    findNavController().navigate(SplashDirections.actionSplashToRegisterDevice())
                } else {

                    // Custom keys attach the current session context to later crash reports;
                    // optional chains such as registeredDevice?.name go through toNonNullString
                    // before being set.
                    FirebaseCrashlytics.getInstance().setCustomKey("sync_mode", toNonNullString(myPreferences.orderSyncMode))
                    FirebaseCrashlytics.getInstance().setCustomKey("crash_device_name", toNonNullString(myPreferences.registeredDevice?.name))
                    FirebaseCrashlytics.getInstance().setCustomKey("crash_device_email", toNonNullString(myPreferences.loggedInAdmin?.login_email))
                    FirebaseCrashlytics.getInstance().setCustomKey("country", resources.configuration.locale.country)
                    FirebaseCrashlytics.getInstance().setCustomKey("build_type", "debug")
                    FirebaseCrashlytics.getInstance().setCustomKey("ui_type", "NEW")
                    // The server label is chosen from the ubsidiBuild flag, not from the URL that
                    // was probed.
                    FirebaseCrashlytics.getInstance().setCustomKey("server", if (RetrofitClientInstance.ubsidiBuild) "ubsidi" else "testrms")
                    FirebaseCrashlytics.getInstance().setCustomKey("business", toNonNullString(myPreferences.loggedInAdmin?.selected_business?.name))

                    try {
                        // getPackageInfo throws NameNotFoundException when the named package is
                        // not found; it is caught here separately so the routing below still runs.
                        FirebaseCrashlytics.getInstance().setCustomKey("first_install_at", toNonNullString(convertMsToDesiredFormat(PHP_DATE_TIME_FORMAT, requireActivity().packageManager.getPackageInfo("com.ixdavel.mobile", 0).firstInstallTime)))
                        FirebaseCrashlytics.getInstance().setCustomKey("last_update_at", toNonNullString(convertMsToDesiredFormat(PHP_DATE_TIME_FORMAT, requireActivity().packageManager.getPackageInfo("com.ixdavel.mobile", 0).lastUpdateTime)))
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }

                    // With a network the site settings are refreshed first and checkPullData is
                    // reached from the response handling; without one the cached data is used
                    // directly.
                    if (isNetworkConnected(requireContext())) {
                        fetchSiteSettings()
                    } else {
                        checkPullData()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests the site settings asynchronously. If the Retrofit instance is null, the safe-call
     * chain enqueues nothing and no navigation follows.
     */
    private fun fetchSiteSettings() {
        try {
            LogUtils.e("Fetching Site Settings")
            val apiInterface: InterfaceAPI? = RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)

            val call: Call<List<SiteSetting>>? = apiInterface?.fetchSiteSettings()

            call?.enqueue(object : Callback<List<SiteSetting>> {
                override fun onResponse(call: Call<List<SiteSetting>>, response: Response<List<SiteSetting>>) {
                    // The response is handled on the IO dispatcher because the database insert
                    // below must not run on the main thread; error handling is switched back to
                    // Main.
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (response.isSuccessful) {
                            val siteSettings = response.body()
                            if (siteSettings != null) {
                                // Only a 200 with a non-null body is accepted; another success
                                // code such as 204 goes to siteSettingFailed with that code.
                                if (response.code() == 200) {
                                    Log.e("Response", "" + siteSettings.size)
                                    // In "auto" sync mode (case-insensitive) the in-memory list is
                                    // replaced and the rows are stored; in any other mode the
                                    // fetched list is not kept and checkPullData works from what
                                    // is already cached.
                                    if ("auto".equals(myPreferences.orderSyncMode, true)) {
                                        myApp.siteSettings.clear()
                                        myApp.siteSettings.addAll(siteSettings)
                                        myApp.appDatabase.siteSettingDao()!!.insertMultiple(siteSettings)

                                        // Calling checkPullData from this coroutine is allowed,
                                        // since it launches its own coroutine and does its own
                                        // switching to Main.
                                        checkPullData()
                                    } else {
                                        checkPullData()
                                    }
                                } else {
                                    withContext(Dispatchers.Main) {
                                        siteSettingFailed(response.code(), response.message())
                                    }
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    siteSettingFailed(response.code(), response.message())
                                }
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                siteSettingFailed(response.code(), response.message())
                            }
                        }
                    }
                }

                // The isAdded guard prevents requireContext from throwing when the callback
                // arrives after the fragment is detached. No navigation follows, so the user stays
                // on this screen with the progress bar hidden.
                override fun onFailure(call: Call<List<SiteSetting>>, t: Throwable) {
                    if (!isAdded) return
                    viewDataBinding!!.progressSplash.visibility = View.GONE
                    showCustomToast(requireContext(), toNonNullString(t.message))
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a failed settings request: 400 shows the server message and stops, 401 logs out, 403
     * does nothing, and any other code, for example 500, still continues with cached data and also
     * warns when online and the sync mode is not "manual".
     */
    fun siteSettingFailed(errorCode: Int, errorMsg: String?) {
        if (errorCode == 400) {
            showCustomToast(requireContext(), toNonNullString(errorMsg))
        } else if (errorCode == 401) {
            logoutAdmin()
        } else if (errorCode == 403) {
            // nothing to do
        } else {
            checkPullData()
            if (isNetworkConnected(requireContext())) {
                if (!"manual".equals(myPreferences.orderSyncMode, true)) {
                    showCustomToast(requireContext(), "Cannot connect to server")
                }
            }
        }
    }

    /**
     * Ends the session and restarts this screen; with the business id and admin cleared, the next
     * handleNavigation goes to the login screen.
     */
    private fun logoutAdmin() {
        try {
            // The topic name is built from the selected business id, so it must be read before the
            // admin is cleared on the next line.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("business_" + myPreferences.loggedInAdmin?.selected_business?.id)
            myPreferences.saveLoggedInAdmin(null)
            myPreferences.saveLoggedInUser(null)

            myPreferences.saveUserTokens(null, null)
            myPreferences.saveAdminTokens(null, null)

            myPreferences.userLoggedInWithoutInternet(false)
            myPreferences.adminLoggedInWithoutInternet(false)

            myPreferences.saveBusinessId(null)
            // Resetting the pull status makes the next online start after logging in again go
            // through the pull-data screen.
            myPreferences.savePullStatus(false)

            findNavController().navigate(SplashDirections.actionSplashSelf())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the MyApp caches from the database only when they are empty, so repeated calls do not
     * reload them. It then branches: not yet pulled and online leads to pullData, offline leads to
     * routing on the stored device, and online with data already pulled leads to server
     * validation.
     */
    fun checkPullData() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                if (myApp.siteSettings.isEmpty()) {
                    // The list object is replaced before filling, so the cache starts from a fresh
                    // ArrayList.
                    myApp.siteSettings = ArrayList()
                    if (appDatabase.siteSettingDao()!!.list() != null) {
                        myApp.siteSettings.addAll(appDatabase.siteSettingDao()!!.list()!!)
                    }
                    Log.d("Site Settings", "size: " + myApp.siteSettings.size)
                }
                if (myApp.tableStatuses.isEmpty()) {
                    myApp.tableStatuses = ArrayList()
                    if (appDatabase.tableStatusDao()!!.list() != null) {
                        myApp.tableStatuses.addAll(appDatabase.tableStatusDao()!!.list()!!)
                    }
                    LogUtils.e("Table Statuses")
                    LogUtils.e(myApp.tableStatuses)
                }
                // Online with the pull status false means the data pull screen comes first, before
                // any device or user routing.
                if (!myPreferences.pullStatus && isNetworkConnected(requireContext())) {
                    withContext(Dispatchers.Main) {
                        pullData()
                    }
                } else if (!isNetworkConnected(requireContext())) {

                    // Offline, the stored device is checked with the same approval rule used
                    // elsewhere.
                    if ((myPreferences.registeredDevice != null && myPreferences.registeredDevice!!.disabled) ||
                        Validators.isNullOrEmpty(myPreferences.registeredDevice!!.status) ||
                        !myPreferences.registeredDevice!!.status.equals("approved", true)
                    ) {
                        withContext(Dispatchers.Main) { findNavController().navigate(SplashDirections.actionSplashToRegisterDevice()) }
                    } else if (myPreferences.loggedInUser != null) {
                        // The version setting is parsed as an Int: "3" calls
                        // showAppUpdateAvailable, "1" goes to the dashboard, and a null or
                        // non-numeric value throws and the catch also goes to the dashboard.
                        val appVersionSetting = myApp.findSetting("epos_android_app_version")
                        // The stored permission is copied into the static MyApp.userPermission
                        // before leaving, so the next screens can read it there.
                        MyApp.userPermission = myPreferences.eposUserPermission
                        try {
                            if (appVersionSetting != null && appVersionSetting.value!!.toInt() > 1) {
                                showAppUpdateAvailable()
                            } else {
                                withContext(Dispatchers.Main) {
                                    findNavController().navigate(SplashDirections.actionSplashToDashboard())
                                }
                            }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) {
                                findNavController().navigate(SplashDirections.actionSplashToDashboard())
                            }
                        }
                    } else {
                        // Offline with no logged-in user this path still opens the dashboard,
                        // unlike the online path, which opens user login.
                        withContext(Dispatchers.Main) {
                            findNavController().navigate(SplashDirections.actionSplashToDashboard())
                        }
                    }
                } else {
                    checkDeviceValidationAndContinueToUserScreen()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the Android ID and FCM token to the server, which returns the current device record;
     * the request goes nowhere if the Retrofit instance is null.
     */
    private fun checkDeviceValidationAndContinueToUserScreen() {
        try {
            LogUtils.e("Fetching Site Settings")
            val apiInterface: InterfaceAPI? = RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)

            val callDeviceStatus: Call<Device?>? = apiInterface?.fetchAndValidateDevice(toNonNullString(myApp.getAndroidId()), device_token = toNonNullString(myPreferences.userFCMToken))

            callDeviceStatus?.enqueue(object : Callback<Device?> {
                override fun onResponse(
                    call: Call<Device?>,
                    response: Response<Device?>
                ) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (response.isSuccessful) {
                            val devices: Device? = response.body()
                            if (devices != null) {
                                if (response.code() == 200) {
                                    // The returned device is saved before routing, so later
                                    // offline starts use the newest status.
                                    myPreferences.saveRegisteredDevice(devices)

                                    if (devices.disabled ||
                                        Validators.isNullOrEmpty(devices.status) ||
                                        !devices.status.equals("approved", true)
                                    ) {
                                        withContext(Dispatchers.Main) { findNavController().navigate(SplashDirections.actionSplashToRegisterDevice()) }
                                    } else if (myPreferences.loggedInUser != null) {
                                        val appVersionSetting = myApp.findSetting("epos_android_app_version")
                                        MyApp.userPermission = myPreferences.eposUserPermission
                                        try {
                                            if (appVersionSetting != null && appVersionSetting.value!!.toInt() > 1) {
                                                showAppUpdateAvailable()
                                            } else {
                                                withContext(Dispatchers.Main) {
                                                    findNavController().navigate(SplashDirections.actionSplashToDashboard())
                                                }
                                            }
                                        } catch (e: Exception) {
                                            withContext(Dispatchers.Main) {
                                                findNavController().navigate(SplashDirections.actionSplashToDashboard())
                                            }
                                        }
                                    } else {
                                        withContext(Dispatchers.Main) {
                                            // An approved device without a logged-in user goes to
                                            // user login on this path.
                                            findNavController().navigate(SplashDirections.actionSplashToUserLogin())
                                        }
                                    }
                                } else {
                                    withContext(Dispatchers.Main) { deviceValidateFailed(response.code(), response.message()) }
                                }
                            } else {
                                withContext(Dispatchers.Main) { deviceValidateFailed(response.code(), response.message()) }
                            }
                        } else {
                            // The code is read before switching threads and passed on; the message
                            // is read inside the Main block.
                            val responseCode = response.code()
                            withContext(Dispatchers.Main) { deviceValidateFailed(responseCode, response.message()) }
                        }
                    }
                }

                // Only a toast is shown on transport failure; the progress bar stays visible and
                // no navigation follows.
                override fun onFailure(call: Call<Device?>, t: Throwable) {
                    if (!isAdded) return
                    showCustomToast(requireContext(), toNonNullString(t.message))
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same 400/401/403 mapping as siteSettingFailed. For other codes, a non-zero code
     * while online and not in "manual" mode only shows a warning and stops; otherwise routing
     * falls back to the stored device, for example a 500 in "manual" mode.
     */
    private fun deviceValidateFailed(errorCode: Int, errorMsg: String?) {
        if (errorCode == 400) {
            showCustomToast(requireContext(), toNonNullString(errorMsg))
        } else if (errorCode == 401) {
            logoutAdmin()
        } else if (errorCode == 403) {
            // nothing to do
        } else {

            if (errorCode != 0 && isNetworkConnected(requireContext()) &&
                !"manual".equals(myPreferences.orderSyncMode, true)
            ) {
                showCustomToast(requireContext(), "Cannot connect to server")
                return
            }

            // registeredDevice was already checked non-null in handleNavigation before this path
            // could be reached, which the !! relies on.
            if (myPreferences.registeredDevice!!.disabled ||
                Validators.isNullOrEmpty(myPreferences.registeredDevice!!.status) ||
                !myPreferences.registeredDevice!!.status.equals("approved", true)
            ) {
                findNavController().navigate(SplashDirections.actionSplashToRegisterDevice())
            } else if (myPreferences.loggedInUser != null) {
                val appVersionSetting = myApp.findSetting("epos_android_app_version")
                MyApp.userPermission = myPreferences.eposUserPermission
                try {
                    if (appVersionSetting != null && appVersionSetting.value!!.toInt() > 1) {
                        showAppUpdateAvailable()
                    } else {
                        findNavController().navigate(SplashDirections.actionSplashToDashboard())
                    }
                } catch (e: Exception) {
                    findNavController().navigate(SplashDirections.actionSplashToDashboard())
                }
            } else {
                // Here a missing user leads to the login screen, not to user login as after a
                // successful validation.
                findNavController().navigate(SplashDirections.actionSplashToLogin())
            }
        }
    }

    fun showAppUpdateAvailable() {
    }

    /**
     * Navigates to the pull-data screen; an exception from navigate is only printed and leaves the
     * splash screen in place.
     */
    fun pullData() {
        try {
            findNavController().navigate(SplashDirections.actionSplashToPullData())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
