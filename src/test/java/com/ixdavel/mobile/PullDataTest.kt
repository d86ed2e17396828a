/*
 * Drives a first pull end to end. A web order is posted to the stub's orders endpoint before
 * launch, and the app then starts with a registered device but nothing pulled. The test checks the
 * route through pullData, back to the splash and on to userLogin. It also checks the stored pull
 * flag, the print settings, the users, the products and the merged web order. Local broadcasts on
 * message_receiver are collected to check the progress texts sent during the pull.
 */
package com.ixdavel.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixdavel.mobile.ui.base.MyApp
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pull is written to the tables, the online orders are merged in, then the splash goes on. */
@RunWith(RobolectricTestRunner::class)
class PullDataTest : SetupTestBase() {
    @Test fun thePullAndTheOnlineOrdersAreStored() {
        (URL(stub.baseUrl() + "epos/orders/").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            outputStream.write("""{"unique_id":"web-1","order_type_id":"2","order_status_id":"2","total":9.5,"customer":{"name":"Jo Bloggs","mobile":"07000000001"},"order_items":[{"product_id":"1","quantity":2,"price":4.5,"total":9.0}]}""".toByteArray())
            assertEquals(200, responseCode)
        }
        val messages = ArrayList<String>()
        // The receiver is registered before launch so that no progress message sent during the
        // pull is missed; a broadcast without a message extra fails on the non-null assertion.
        LocalBroadcastManager.getInstance(MyApp.ourInstance).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { messages.add(intent.getStringExtra("message")!!) }
        }, IntentFilter("message_receiver"))
        // store() leaves everything set up except pulled = false, which sends the splash to
        // pullData; the 8000 ms gives the pull time to finish.
        store(); launch(8000)
        assertEquals(listOf("splash", "pullData", "splash", "userLogin"), visited)
        assertTrue(prefs.pullStatus)
        assertEquals(listOf("Bill", "Prep Ticket"), prefs.getPrintSetting().map { it.name })
        assertEquals(2, db.userDao().list().size)
        assertTrue(db.productDao().list().isNotEmpty())
        // The web order is found by its unique_id and reread with its items: its one item line
        // (quantity 2) counts as one.
        assertEquals(1, db.orderDao().viewByUniqueId("web-1")!!.let { db.orderDao().orderWithItems(it._id)!!.orderItems!!.size })
        assertTrue(messages.containsAll(listOf("Fetching Settings", "Saving Users", "Saving Orders 1 of 1")))
    }
}
