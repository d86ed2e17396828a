/*
 * Keeps the point-of-sale app's login state, tokens, device and printer choices and cached server
 * data in three private SharedPreferences files, and reads them back on later launches. Model
 * objects and lists are turned into JSON with Gson on save and parsed back on read; flags and
 * plain strings are stored directly. Admin data, most settings and the business id live in the
 * main file. Staff-user tokens, permissions and role live in the user file, and categories live in
 * their own file. The two auth-header builders combine the business id from the main file with
 * tokens from either the admin store or the user store.
 */
package com.ixdavel.mobile.utils

import android.content.Context
import android.content.SharedPreferences

import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.model.BusinessCardReader
import com.ixdavel.mobile.model.DepositType
import com.ixdavel.mobile.model.Device
import com.ixdavel.mobile.model.EposUserPermission
import com.ixdavel.mobile.model.PrintSetting
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.model.Restaurant
import com.ixdavel.mobile.model.RestaurantUser
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.ui.base.MyApp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONObject

/**
 * Every instance opens the same three files by name, so several instances created from any Context
 * see the same data; writes use Editor.apply(), which updates the in-memory values at once and
 * saves to disk in the background.
 */
class MyPreferences(private val context: Context) {
    /**
     * These three names are the file names passed to getSharedPreferences; renaming one starts an
     * empty file and leaves the old data unread.
     */
    private val PREF_EPOS_MAIN = "EPOS_MAIN"
    private val PREF_USER = "EPOS_USER"
    private val PREF_CATEGORY = "EPOS_CATEGORY"


    /**
     * Declared nullable, so most members use !! on it, while the restaurant, deposit-type and
     * card-reader members check for null and then do nothing or return null.
     */
    private val prefMain: SharedPreferences? = context.getSharedPreferences(PREF_EPOS_MAIN, Context.MODE_PRIVATE)
    private val prefUser: SharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE)
    private val prefCategory: SharedPreferences = context.getSharedPreferences(PREF_CATEGORY, Context.MODE_PRIVATE)

    /**
     * A null admin is still written, because Gson turns null into the text "null";
     * getLoggedInAdmin then parses that text back to null.
     */
    fun saveLoggedInAdmin(admin: Admin?) {
        val editor = prefMain!!.edit()
        editor.putString("admin", Gson().toJson(admin))
        editor.apply()
    }


    /**
     * Reads the JSON written by saveLoggedInAdmin; only a value that toNonNullString does not turn
     * into an empty string is passed to Gson.
     */
    fun getLoggedInAdmin(): Admin? {
        val adminString = prefMain!!.getString("admin", null)
        return if (adminString.toNonNullString() != "") {
            Gson().fromJson(adminString, Admin::class.java)
        } else null
    }
    /**
     * The JvmName is needed because a plain property getter would compile to getLoggedInAdmin()
     * and clash with the function above on the JVM; the same applies to the other renamed
     * properties.
     */
    @get:JvmName("loggedInAdminProperty") val loggedInAdmin get() = getLoggedInAdmin()

    fun saveEposAdminPassword(password: String?) {
        // Inside this block the receiver is the Editor, so the bare apply() call resolves to
        // Editor.apply() and commits the edit, not to Kotlin's scope function.
        prefMain!!.edit().apply {
            putString("epos_admin_pass", password)
            apply()
        }
    }


    val eposAdminPassword: String? get() {
        return prefMain!!.getString("epos_admin_pass", null)
    }

    fun saveCallerIdEnableStatus(enable: Boolean) {
        prefMain!!.edit().apply {
            putBoolean("caller_id_enable", enable)
            apply()
        }
    }


    val callerIdEnableStatus: Boolean get() {
        return prefMain!!.getBoolean("caller_id_enable", false)
    }


    fun saveRemoteDeviceEnableStatus(enable: Boolean) {
        prefMain!!.edit().apply {
            putBoolean("remote_device_enable", enable)
            apply()
        }
    }


    fun getRemoteDeviceEnableStatus(): Boolean {
        return prefMain!!.getBoolean("remote_device_enable", false)
    }
    @get:JvmName("remoteDeviceEnableStatusProperty") val remoteDeviceEnableStatus get() = getRemoteDeviceEnableStatus()


    fun saveDefaultCardReader(businessCardReader: BusinessCardReader?) {
        prefMain!!.edit().apply {
            putString("default_card_reader", Gson().toJson(businessCardReader))
            apply()
        }
    }

    /**
     * Unlike most readers here, a null main file gives null instead of throwing.
     */
    val defaultCardReader: BusinessCardReader? get() {
        return if(prefMain != null) {
            val value = prefMain.getString("default_card_reader", null)
            if (value.toNonNullString() != "") {
                Gson().fromJson(value, BusinessCardReader::class.java)
            } else null
        } else null
    }

    fun savePrintSetting(printSettings: List<PrintSetting>?) {
        val editor = prefMain!!.edit()
        editor.putString("print_setting", Gson().toJson(printSettings))
        editor.apply()
    }


    /**
     * The TypeToken keeps the element type, so Gson builds PrintSetting objects and not generic
     * maps; when nothing is stored, the caller gets an empty list instead of null.
     */
    fun getPrintSetting(): List<PrintSetting> {
        val printString = prefMain!!.getString("print_setting", null)
        val type = object : TypeToken<ArrayList<PrintSetting?>?>() {}.type
        return if (printString.toNonNullString() != "") {
            Gson().fromJson(printString, type)
        } else emptyList()
    }

    fun saveRegisteredDevice(device: Device?) {
        val editor = prefMain!!.edit()
        editor.putString("device", Gson().toJson(device))
        editor.apply()
    }



    val registeredDevice: Device? get() {

        val prefString = prefMain!!.getString("device", null)
        return if (prefString.toNonNullString() != "") {
            Gson().fromJson(prefString, Device::class.java)
        } else null
    }
    fun saveOrderSyncMode(mode: String?) {
        val editor = prefMain!!.edit()
        editor.putString("order_sync_mode", mode)
        editor.apply()
    }


    /**
     * When no mode was ever saved this returns "manual"; saving a mode of null removes the key, so
     * the next read falls back to "manual" again.
     */
    fun getOrderSyncMode(): String? {

        return prefMain!!.getString("order_sync_mode", "manual")
    }
    @get:JvmName("orderSyncModeProperty") val orderSyncMode get() = getOrderSyncMode()
    fun saveBluetoothPrinter(mode: String?) {
        val editor = prefMain!!.edit()
        editor.putString("bluetooth_printer_name", mode)
        editor.apply()
    }


    fun getBluetoothPrinter(): String? {

        return prefMain!!.getString("bluetooth_printer_name", "")
    }

    fun saveLoggedInUser(user: User?) {
        val editor = prefMain!!.edit()
        editor.putString("user", Gson().toJson(user))
        editor.apply()
    }


    fun getLoggedInUser(): User? {
        val adminString = prefMain!!.getString("user", null)
        return if (adminString.toNonNullString() != "") {
            Gson().fromJson(adminString, User::class.java)
        } else null
    }
    @get:JvmName("loggedInUserProperty") val loggedInUser get() = getLoggedInUser()

    /**
     * The permissions arrive as raw JSON text and are stored unchanged; eposUserPermission parses
     * them into EposUserPermission on each read.
     */
    fun saveEposUserPermission(permission: String?) {
        val editor = prefUser.edit()
        editor.putString("permissions", permission)
        editor.apply()
    }



    val eposUserPermission: EposUserPermission? get() {
        val adminString = prefUser.getString("permissions", null)
        return if (adminString.toNonNullString() != "") {
            Gson().fromJson(adminString, EposUserPermission::class.java)
        } else null
    }

    fun saveBusinessId(business_id: String?) {
        val editor = prefMain!!.edit()
        editor.putString("business_id", business_id)
        editor.apply()
    }

    fun getBusinessId(): String? {

        return prefMain!!.getString("business_id", null)
    }
    @get:JvmName("businessIdProperty") val businessId get() = getBusinessId()

    /**
     * Kept under a separate key from business_id, so clearing or changing the active business does
     * not affect the id used for offline login.
     */
    fun saveForOfflineLoginBusinessId(business_id: String?) {
        val editor = prefMain!!.edit()
        editor.putString("business_id_for_login", business_id)
        editor.apply()
    }

    fun getForOfflineLoginBusinessId(): String? {
        return prefMain!!.getString("business_id_for_login", null)
    }


    /**
     * Mirrors saveLoggedInAdmin but writes to admin_offline, so the online and offline admin
     * copies can differ.
     */
    fun saveForOfflineLoginLoggedInAdmin(admin: Admin?) {
        val editor = prefMain!!.edit()
        editor.putString("admin_offline", Gson().toJson(admin))
        editor.apply()
    }


    fun getForOfflineLoginLoggedInAdmin(): Admin? {
        val adminString = prefMain!!.getString("admin_offline", null)
        return if (adminString.toNonNullString() != "") {
            Gson().fromJson(adminString, Admin::class.java)
        } else null
    }

    fun saveSelectedReservationFileName(reservation: String?) {
        val editor = prefMain!!.edit()
        editor.putString("selected_reservation_file_name", reservation)
        editor.apply()
    }


    fun getSelectedReservationFileName(): String? {
        return prefMain!!.getString("selected_reservation_file_name", null)
    }

    fun saveSelectedReservationFileUri(reservationUri: String?) {
        val editor = prefMain!!.edit()
        editor.putString("selected_reservation_file_uri", reservationUri)
        editor.apply()
    }


    fun getSelectedReservationFileUri(): String? {
        return prefMain!!.getString("selected_reservation_file_uri", null)
    }


    fun saveIsPrintBill(isPrint: Boolean) {
        val editor = prefMain!!.edit()
        editor.putBoolean("print_bill", isPrint)
        editor.apply()
    }


    fun isPrintBill(): Boolean {
        return prefMain!!.getBoolean("print_bill", false)
    }


    fun savePullStatus(saved: Boolean) {
        val editor = prefMain!!.edit()
        editor.putBoolean("pulled", saved)
        editor.apply()
    }

    fun saveWifiConnectionId(wifi_connection_id: String?) {
        val editor = prefMain!!.edit()
        editor.putString("wifi_connection_id", wifi_connection_id)
        editor.apply()
    }

    fun getWifiConnectionId(): String? {
        return prefMain!!.getString("wifi_connection_id", "192.168.1.86")
    }

    fun isSunmiEnabled(): Boolean {
        return prefMain!!.getBoolean("sunmi_printer_enable", false)
    }
    fun setSunmiEnabled(sunmi_enabled: Boolean) {
        val editor = prefMain!!.edit()
        editor.putBoolean("sunmi_printer_enable", sunmi_enabled)
        editor.apply()
    }



    fun getPullStatus(): Boolean {
        return prefMain!!.getBoolean("pulled", false)
    }
    @get:JvmName("pullStatusProperty") val pullStatus get() = getPullStatus()

    /**
     * Admin tokens and user tokens use the same key names but live in different files, so saving
     * one pair never replaces the other.
     */
    fun saveAdminTokens(xToken: String?, rToken: String?) {
        val editor = prefMain!!.edit()
        editor.putString("x-token", xToken)
        editor.putString("x-refresh-token", rToken)
        editor.apply()
    }

    fun saveUserTokens(xToken: String?, rToken: String?) {
        val editor = prefUser.edit()
        editor.putString("x-token", xToken)
        editor.putString("x-refresh-token", rToken)
        editor.apply()
    }

    fun saveMerchantRole(role: Int) {
        val editor = prefUser.edit()
        editor.putInt("merchant_role", role)
        editor.apply()
    }



    /**
     * Returns 0 when no role has been saved.
     */
    val merchantRole: Int get() {
        return prefUser.getInt("merchant_role", 0)
    }
    fun saveUserNameAdmin(usernameAdmin: String?) {
        val editor = prefUser.edit()
        editor.putString("user_name_admin", usernameAdmin)
        editor.apply()
    }



    fun getUserNameAdmin(): String? {
        return prefUser.getString("user_name_admin", "")
    }


    fun userLoggedInWithoutInternet(saved: Boolean) {
        val editor = prefMain!!.edit()
        editor.putBoolean("login_without_internet", saved)
        editor.apply()
    }


    fun isUserLoginWithoutInternet(): Boolean {
        return prefMain!!.getBoolean("login_without_internet", false)
    }

    fun adminLoggedInWithoutInternet(saved: Boolean) {
        val editor = prefMain!!.edit()
        editor.putBoolean("admin_login_without_internet", saved)
        editor.apply()
    }


    fun isAdminLoginWithoutInternet(): Boolean {
        return prefMain!!.getBoolean("admin_login_without_internet", false)
    }

    /**
     * The argument is the key itself, such as "x-token" or "x-refresh-token", read from the main
     * file where saveAdminTokens writes.
     */
    fun getAdminToken(token: String?): String? {
        return prefMain!!.getString(token, null)
    }

    fun getUserToken(token: String?): String? {
        return prefUser.getString(token, null)
    }


    /**
     * The declared type is List<Any>, but the elements are Category objects built by Gson from the
     * TypeToken, so callers cast them; null means nothing is stored.
     */
    fun getCategories(): List<Any>? {
        var categories: List<Any>? = null
        val value = prefCategory.getString("categories", null)
        if (value.toNonNullString() != "") {
            val type = object : TypeToken<List<Category?>?>() {}.type
            categories = Gson().fromJson(value, type)
        }
        return categories
    }

    fun saveCategories(categories: List<Category>?) {
        val editor = prefCategory.edit()
        editor.putString("categories", Gson().toJson(categories))
        editor.apply()
    }

    /**
     * Same pattern as getCategories: the elements are SiteSetting objects, or the result is null
     * when no list has been saved.
     */
    fun getSiteSettings(): List<Any>? {
        var siteSettings: List<Any>? = null
        val siteSettingValue = prefMain!!.getString("site-settings", null)
        if (siteSettingValue.toNonNullString() != "") {
            val type: Type = object : TypeToken<List<SiteSetting?>?>() {}.getType()
            siteSettings = Gson().fromJson(siteSettingValue, type)
        }
        return siteSettings
    }




    fun saveSiteSettings(siteSettings: List<SiteSetting>?) {
        val editor = prefMain!!.edit()
        editor.putString("site-settings", Gson().toJson(siteSettings))
        editor.apply()
    }

    /**
     * Each setting is stored under its own key in the main file, as JSON, apart from the whole
     * list kept under site-settings.
     */
    fun saveSingleSetting(siteSetting: SiteSetting) {
        val editor = prefMain!!.edit()

        editor.putString(siteSetting.key,Gson().toJson(siteSetting))
        editor.apply()
    }

    fun getSingleSetting(key: String?) : SiteSetting? {
        val gson = Gson()
        // The key is the same one passed to saveSingleSetting; a key never saved gives null.
        val json = prefMain!!.getString(key, null)
        val siteSetting : SiteSetting? = gson.fromJson(json, SiteSetting::class.java)
        return siteSetting
    }

    /**
     * Builds request headers from the user file's tokens plus the business id, and leaves out each
     * header whose value is missing. For example, with a business id and an x-token saved but no
     * refresh token, the map holds only business-id and x-token.
     */
    fun getUserAuthToken(): Map<String, String> {
        val xToken = getUserToken("x-token")
        val xRefreshToken = getUserToken("x-refresh-token")
        val businessId = getBusinessId()
        val header: MutableMap<String, String> = HashMap()
        if (businessId != null) header["business-id"] = businessId
        if (xToken != null) header["x-token"] = xToken
        if (xRefreshToken != null) header["x-refresh-token"] = xRefreshToken

        return header
    }

    /**
     * Same as getUserAuthToken but takes the tokens from the main file written by saveAdminTokens;
     * the business id is the shared one in both cases.
     */
    fun getAdminAuthToken(): Map<String, String> {
        val xToken = getAdminToken("x-token")
        val xRefreshToken = getAdminToken("x-refresh-token")
        val businessId = getBusinessId()
        val header: MutableMap<String, String> = HashMap()



        if (businessId != null) header["business-id"] = businessId
        if (xToken != null) header["x-token"] = xToken
        if (xRefreshToken != null) header["x-refresh-token"] = xRefreshToken

        return header
    }

    /**
     * A printerStatus of 0 on the app instance returns null at once; when the instance itself is
     * null, the comparison is false and the search goes on. With printers [A not default, B
     * default, C default], the loop returns B.
     */
    fun getDefaultPrinter(): Printer? {
        var defaultPrinter: Printer? = null;

        if (MyApp.ourInstance?.printerStatus == 0) {
            return null
        }
        // The first printer flagged as default wins
        getLoggedInAdmin()?.selected_business?.printers?.let { printers ->
            for (printer in printers) {
                if (printer!!.is_default) {
                    defaultPrinter = printer
                    break
                }
            }
        }

        return defaultPrinter
    }

    /**
     * With forceFully true, the printerStatus check is skipped and the stored admin's printers are
     * searched anyway; with false, this behaves like getDefaultPrinter().
     */
    fun getDefaultPrinter(forceFully: Boolean): Printer? {
        var defaultPrinter: Printer? = null;

        if (!forceFully && MyApp.ourInstance?.printerStatus == 0) {
            return null
        }

        // Each getLoggedInAdmin() call reads and parses the stored JSON again, so these early
        // returns and the search below each work on a freshly parsed copy.
        if (getLoggedInAdmin() == null) return null

        if (getLoggedInAdmin()?.selected_business == null) return null


        getLoggedInAdmin()?.selected_business?.printers?.let { printers ->
            for (printer in printers) {
                if (printer!!.is_default) {
                    defaultPrinter = printer
                    break
                }
            }
        }

        return defaultPrinter
    }

    fun getUserFCMToken(): String? {
        return prefMain!!.getString("fcm_token", null)
    }

    fun setUserFCMToken(s: String?) {
        prefMain!!.edit().apply {
            putString("fcm_token", s)
            apply()
        }
    }
    /**
     * Both the getter and the setter are renamed so that they do not clash on the JVM with
     * getUserFCMToken and setUserFCMToken.
     */
    @get:JvmName("userFCMTokenProperty") @set:JvmName("userFCMTokenProperty")
    var userFCMToken: String? get() = getUserFCMToken(); set(value) = setUserFCMToken(value)

    /**
     * A null restaurant is ignored and the earlier saved value stays, unlike saveLoggedInAdmin,
     * which overwrites it with "null".
     */
    fun saveRestaurant(user: Restaurant?) {
        if(prefMain != null && user != null) {
            val editor = prefMain.edit()
            editor.putString("business_restaurant", Gson().toJson(user))
            editor.apply()
        }
    }

    /**
     * Writes the object's JSON text under the same key as the Restaurant overload, so
     * getRestaurant can parse it into Restaurant only as far as its field names match.
     */
    fun saveRestaurant(user: JSONObject?) {
        if(prefMain != null && user != null) {
            val editor = prefMain.edit()
            editor.putString("business_restaurant", user.toString())
            editor.apply()
        }
    }

    /**
     * Returns null both when the main file is null and when no restaurant has been saved.
     */
    fun getRestaurant(): Restaurant? {
        return if(prefMain != null) {

            val adminString = prefMain.getString("business_restaurant", null)
            if (adminString.toNonNullString() != "") {
                Gson().fromJson(adminString, Restaurant::class.java)
            } else null
        } else null
    }

    fun saveRestaurantDetails(user: RestaurantUser?) {
        if(prefMain != null && user != null) {
            val editor = prefMain.edit()
            editor.putString("logged_in_restaurant", Gson().toJson(user))
            editor.apply()
        }
    }


    val loggedInRestaurant: RestaurantUser? get() {
        return if(prefMain != null) {

            val adminString = prefMain.getString("logged_in_restaurant", null)
            if (adminString.toNonNullString() != "") {
                Gson().fromJson(adminString, RestaurantUser::class.java)
            } else null
        } else null
    }

    /**
     * A null list is skipped, so the earlier saved list stays; an empty list is saved as "[]" and
     * reads back as an empty list.
     */
    fun saveDepositTypes(types: List<DepositType>?) {
        if(prefMain != null && types != null) {
            val editor = prefMain.edit()
            editor.putString("deposit_types", Gson().toJson(types))
            editor.apply()
        }
    }

    /**
     * Three outcomes: parsed DepositType objects when a list is stored, an empty list when nothing
     * is stored, and null only when the main file is null.
     */
    fun getDepositTypes(): List<Any>? {
        return if(prefMain != null) {
            val value = prefMain.getString("deposit_types", null)
            if (value.toNonNullString() != "") {
                val type = object : TypeToken<List<DepositType?>?>() {}.type
                Gson().fromJson(value, type)
            } else {
                ArrayList<DepositType>()
            }
        }else null
    }

    /**
     * Chains put and apply on one editor, and isUbEnableStatus reads the same key with false as
     * the default.
     */
    fun saveIsUsb(isUsb : Boolean){
        prefMain!!.edit().putBoolean("is_usb_enable",isUsb).apply()
    }
    val isUbEnableStatus: Boolean get() {
        return prefMain!!.getBoolean("is_usb_enable",false)
    }




}
