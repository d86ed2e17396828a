package com.ixdavel.mobile.ui.payment_module.card_reader

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.ixdavel.mobile.R
import com.ixdavel.mobile.StartApp
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.stub.BackendStub
import com.ixdavel.mobile.ui.MainActivity
import com.ixdavel.mobile.ui.base.MyApp
import com.stripe.stripeterminal.external.models.PaymentIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Card-reader payment: the dialog opened with the arguments and listener its caller gives, simulated reader, backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CardReaderPaymentTest {
    private var paid: List<Any?>? = null
    private var failed = false

    private fun pay(): StripeBluetoothCardReaderPaymentFragment {
        stub
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both Bluetooth permissions are granted up front so the dialog does not wait on a
        // permission request.
        shadowOf(activity.application).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        // What admin login, business choice and the data pull leave in the preferences.
        val prefs = MyApp.ourInstance.myPreferences
        val api = RetrofitClientInstance.getRetrofitInstance()!!.create(InterfaceAPI::class.java)
        val admin = api.checkSignIn(hashMap = hashMapOf("username" to "admin@example.com", "password" to "secret")).execute().body()!!
        admin.selected_business = admin.businesses!![0]
        prefs.saveLoggedInAdmin(admin)
        // The business's first card reader becomes the default, and it is serialized into the
        // dialog's card_reader argument below.
        prefs.saveDefaultCardReader(admin.selected_business!!.card_readers!![0])
        val dialog = StripeBluetoothCardReaderPaymentFragment()
        dialog.arguments = Bundle().apply { putString("card_reader", Gson().toJson(prefs.defaultCardReader)); putFloat("amount", 12.5f) }
        dialog.dialogDismissListener = object : DialogDismissDataListener {
            override fun onDialogDismiss(reader: Any?, cardName: String?, number: String?) { paid = listOf(reader, cardName, number) }
            override fun onDialogDismissPaymentFailed() { failed = true }
        }
        dialog.show(activity.supportFragmentManager, "card_reader")
        StartApp.runLooper(4000)
        return dialog
    }

    @After
    fun clearCard() { System.clearProperty("cardreader.card") }

    @Test
    fun paysWithTheSimulatedCard() {
        val dialog = pay()
        val intent = paid!![0] as PaymentIntent
        assertTrue(intent.id.startsWith("pi_standin"))
        assertEquals(listOf("discover", "9424"), paid!!.drop(1))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun reportsADeclinedCard() {
        System.setProperty("cardreader.card", "4000000000000002")
        val view = pay().requireView()
        assertEquals("Your card was declined.", view.findViewById<TextView>(R.id.tvMessage).text.toString())
        view.findViewById<View>(R.id.btnCancel).performClick()
        // Cancelling after the decline reports failure through the listener; the success callback
        // is never called, so paid stays null.
        assertTrue(failed)
        assertEquals(null, paid)
    }

    companion object {
        /**
         * Started once on first use and shared by both tests. The cached Retrofit instance is
         * cleared so the next client is built on the new URL.
         */
        val stub: BackendStub by lazy {
            BackendStub.start(0).also { System.setProperty("backend.url", it.baseUrl()); RetrofitClientInstance.retrofit = null }
        }
    }
}
