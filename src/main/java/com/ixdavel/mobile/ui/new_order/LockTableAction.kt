/*
 * Reloads a table from the local database, sets its locked flag and updater id, saves it back, and
 * in auto sync mode with a network connection enqueues a status update to the server whose
 * callback ignores the result.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.toNonNullString
import retrofit2.Call
import retrofit2.Retrofit

/**
 * Locks or unlocks a table in the local database and, in "auto" sync mode
 * while online, sends the table's status to the server.
 */
class LockTableAction(
    private val tableParam: Table?,
    private val newOrder: NewOrder,
    private val order: Order,
    private val locked: Boolean
) {
    fun perform() {
        // The row is reloaded by id instead of using the passed object; with no table given, the
        // order's table_id is used.
        val table: Table? = if (tableParam == null) {
            LogUtils.e("TABLE PARAM NULL")
            newOrder.appDatabase.tableDao().view(order.table_id)
        } else {
            newOrder.appDatabase.tableDao().view(tableParam.id)
        }
        // table!! throws if no row was found for that id.
        LogUtils.e("Table Locking ?:" + locked + " number:" + table!!.number + " & ID:" + table.id + " & status:" + table.status)
        // Outside auto sync mode the table is saved unlocked, whatever locked asks for.
        if ("auto".equals(newOrder.myApp.myPreferences.getOrderSyncMode(), ignoreCase = true)) {
            table.locked = locked
        } else {
            table.locked = false
        }
        table.updater_id = newOrder.myPreferences.loggedInUser?.id
        newOrder.appDatabase.tableDao().insert(table)
        if ("auto".equals(newOrder.myApp.myPreferences.getOrderSyncMode(), ignoreCase = true) && isNetworkConnected(newOrder.myApp)) {
            val retrofit: Retrofit? = RetrofitClientInstance.retrofitInstance
            val client: InterfaceAPI? = retrofit?.create(InterfaceAPI::class.java)
            // Null-safe calls mean nothing is sent when no Retrofit instance exists.
            val call: Call<Any>? = client?.updateTableStatus(toNonNullString(table.id), table)
            call?.enqueue(LockTableCallback())
        }
    }
}
