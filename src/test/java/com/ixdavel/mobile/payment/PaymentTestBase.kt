package com.ixdavel.mobile.payment

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.BackendTestBase
import com.ixdavel.mobile.R
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.model.Device
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.MainActivity
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.NewOrder
import com.stripe.stripeterminal.Terminal
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The way to a new order's checkout and to the dashboard as the app takes them, and taps on their dialogs. */
abstract class PaymentTestBase : BackendTestBase() {
    lateinit var main: MainActivity
    var screen: NewOrder? = null

    /** The card SDK is process-wide: each test's reader starts unconnected, with a token of its own backend. */
    @Before @After fun resetCardReader() = Terminal::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

    @After fun clearCard() { System.clearProperty("cardreader.card") }

    /** An admin's registered till pulls its data, staff sam logs in with the PIN pad: the dashboard. */
    fun staffLogin() {
        val prefs = MyApp.ourInstance.myPreferences
        val admin = RetrofitClientInstance.getRetrofitInstance()!!.create(InterfaceAPI::class.java)
            .checkSignIn(hashMap = hashMapOf("username" to "admin@example.com", "password" to "secret")).execute().body()!!
        admin.selected_business = admin.businesses!![0]
        prefs.saveLoggedInAdmin(admin)
        prefs.saveBusinessId("1")
        prefs.saveRegisteredDevice(Device(id = "1", name = "Front till", device_id = "till-0001", status = "approved"))
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runLooper(8000)
        row(main.findViewById(R.id.rvUserList), 0).performClick(); runLooper(1000)
        "123".forEach { tap(main.resources.getIdentifier("btn$it", "id", main.packageName), 100) }
        runLooper(3000)
    }

    /** A new dine-in order of the first product at the first table, and its checkout. */
    fun orderAndCheckout() {
        staffLogin()
        open(main.findViewById(R.id.newOrderView))
        tapRow(R.id.rvProducts, 0, R.id.constPlus)
        tapRow(R.id.rvTableList, 0, ms = 4000)
        tap(R.id.clProductTotal)
    }

    /** The order screen the view opens. */
    fun open(view: View) {
        view.performClick(); runLooper(500)
        screen = Robolectric.buildActivity(NewOrder::class.java, shadowOf(main).nextStartedActivity).setup().get()
        runLooper(3000)
    }

    /** Back on the dashboard, the table's order opened again from the current orders, and its checkout. */
    fun reopenCheckout(checkout: Boolean = true) {
        main.findViewById<View>(R.id.txtSeeAll)?.performClick(); runLooper(2000)
        open(main.findViewById<RecyclerView>(R.id.rvCurrentTables).getChildAt(0))
        if (checkout) tap(R.id.clProductTotal)
    }

    /** Checkout with the payment method at pos (0 cash, 1 card, 2 link). */
    fun checkout(method: Int = 0, ms: Long = 1500) { tapRow(R.id.rvPaymentType, method, R.id.clPaymentItem); tap(R.id.btnCartCheckout, ms) }

    /** Confirms the dialog on top, with text typed in its field first. */
    fun confirm(text: String? = null, ms: Long = 2000) { text?.let { type(R.id.etEnterPassword, it) }; tap(R.id.btnConfirm, ms) }

    /** The reader's dialog on a till that allowed Bluetooth connections before: it asks to scan, then the staff allow it. */
    fun confirmOnTheReader(beforeTheAnswer: () -> Unit = {}) {
        shadowOf(MyApp.ourInstance).grantPermissions(BLUETOOTH_CONNECT)
        tap(R.id.btnConfirm, 3000)
        beforeTheAnswer()
        val asked = shadowOf(screen).lastRequestedPermission
        shadowOf(MyApp.ourInstance).grantPermissions(*asked.requestedPermissions)
        screen!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        runLooper(6000)
    }

    /** The payment-done animation closed, if it has not ended by itself. */
    fun paymentDone() { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.ivPaymentClose)?.performClick(); runLooper(3000) }

    fun order() = db.orderDao().view(screen!!.order!!._id)!!

    fun payments() = db.orderPaymentDao().list(screen!!.order!!._id)

    fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** A view of the latest dialog showing that has it, else of the screen on top. */
    fun <T : View> find(id: Int): T = ShadowDialog.getShownDialogs().reversed().firstNotNullOfOrNull { d -> d.takeIf { it.isShowing }?.findViewById<T>(id) }
        ?: screen?.takeIf { !it.isFinishing }?.findViewById(id) ?: main.findViewById(id)

    fun tap(id: Int, ms: Long = 1500) { find<View>(id).performClick(); runLooper(ms) }

    fun type(id: Int, text: String) = find<EditText>(id).setText(text)

    fun text(id: Int) = find<TextView>(id).text.toString()

    /** Taps the row of a list that shows the text. */
    fun tapRow(list: Int, text: String, id: Int, ms: Long = 1500) {
        val l = find<RecyclerView>(list)
        (0 until l.adapter!!.itemCount).map { row(l, it) }.first { v -> texts(v).any { it == text } }.findViewById<View>(id).performClick(); runLooper(ms)
    }

    private fun texts(v: View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /** The dashboard's external payment screen, from the drawer. */
    fun externalPayment() {
        staffLogin()
        main.findViewById<View>(R.id.ivMenu).performClick(); runLooper(1000)
        tapRow(R.id.rvNavItems, 2, ms = 2000)
    }

    fun tapRow(list: Int, pos: Int, id: Int = 0, ms: Long = 1500) {
        row(find(list), pos).let { if (id == 0) it else it.findViewById<View>(id) }.performClick(); runLooper(ms)
    }
}
