package com.ixdavel.mobile.utils

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CommonFunctions {
    @JvmStatic
    fun convertMsToDesiredFormat(ms: Long, format: String): String =
        SimpleDateFormat(format, Locale.getDefault()).format(Date(ms))

    @JvmStatic
    fun formatMiliToDesireFormat(ms: Long, format: String): String = convertMsToDesiredFormat(ms, format)

    @JvmStatic
    fun getCurrentTimeFormatted(format: String): String = convertMsToDesiredFormat(System.currentTimeMillis(), format)

    /** Re-formats a date text from one pattern to another; "" when it cannot be read. */
    @JvmStatic
    fun formatUnknownDateTime(value: String?, inputFormat: String, outputFormat: String): String = try {
        SimpleDateFormat(outputFormat, Locale.getDefault())
            .format(SimpleDateFormat(inputFormat, Locale.getDefault()).parse(value!!)!!)
    } catch (e: Exception) {
        ""
    }

    /** A delivery time such as 18:30:00 as 06:30 pm; "" when it cannot be read. */
    @JvmStatic
    fun convertTimeFormat(time: String?): String = formatUnknownDateTime(time, "HH:mm:ss", "hh:mm a")

    /** The heading printed for a received order's type (1 delivery, 2 pickup). */
    @JvmStatic
    fun getOrderType(orderType: Int): String = when (orderType) {
        1 -> "DELIVERY"
        2 -> "PICKUP"
        else -> ""
    }

    /** 1 when fully paid, 0 when part paid, -1 when nothing is paid. */
    @JvmStatic
    fun orderPaymentStatus(total: Float, paid: Float): Int = when {
        paid <= 0f -> -1
        Math.round(paid * 100) >= Math.round(total * 100) -> 1
        else -> 0
    }

    @JvmStatic
    fun functionThatDelay(ms: Int) = Thread.sleep(ms.toLong())

    @JvmStatic
    fun hideKeyboard(activity: Activity?, view: View?) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        imm.hideSoftInputFromWindow((view ?: activity.currentFocus ?: return).windowToken, 0)
    }

    @JvmStatic
    fun customProgressDialog(activity: Activity?): AlertDialog =
        AlertDialog.Builder(activity!!).setView(ProgressBar(activity)).setCancelable(false).create()

    /** Writes text to the app's Downloads folder. */
    @JvmStatic
    fun writeToDownloadFile(text: String, fileName: String) {
        try {
            File(MyApp.ourInstance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).writeText(text)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Locks or unlocks a dine-in order's tables (the table, the listed ones and, for a group, the
     * group's) and, with unlockOld, unlocks the old table. A lock is kept only in auto sync mode,
     * where each table is also sent to the server while online.
     */
    @JvmStatic
    fun lockTable(
        activity: Activity,
        orderTypeId: String,
        tableNumber: String?,
        oldTableNumber: String?,
        isGroup: Boolean,
        groupId: Int?,
        tableNumbers: String,
        isLock: Boolean,
        unlockOld: Boolean
    ): Job = CoroutineScope(Dispatchers.IO).launch {
        if (orderTypeId != DINE_IN) return@launch
        val myApp = activity.application as MyApp
        val auto = "auto".equals(myApp.myPreferences.orderSyncMode, true)
        val numbers = tableNumbers.split(",").map { it.trim() } + tableNumber
        for (table in myApp.appDatabase.tableDao().list().orEmpty()) {
            val own = table.number in numbers || (isGroup && table.group_id == groupId)
            if (!own && !(unlockOld && table.number == oldTableNumber)) continue
            table.locked = auto && isLock && own
            table.updater_id = myApp.myPreferences.loggedInUser?.id
            myApp.appDatabase.tableDao().insert(table)
            if (auto && isNetworkConnected(activity)) {
                try {
                    RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)
                        ?.updateTableStatus(table.id, table)?.execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
