package com.ixdavel.mobile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.Device
import com.ixdavel.mobile.ui.MainActivity
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.NewOrder
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The way to the new order screen as the app takes it, and taps on its views and dialogs. */
abstract class NewOrderTestBase : BackendTestBase() {
    lateinit var main: MainActivity
    lateinit var screen: NewOrder

    /** A registered till pulls its data, a staff user logs in with the PIN pad and taps New Order on the dashboard. */
    fun openNewOrder(user: Int = 0, pin: String = "123", fromOrders: Boolean = false) {
        val prefs = MyApp.ourInstance.myPreferences
        prefs.saveLoggedInAdmin(Admin(id = "1", login_email = "admin@example.com", selected_business = Business(id = "1", name = "Corner Bistro")))
        prefs.saveBusinessId("1")
        prefs.saveRegisteredDevice(Device(id = "1", name = "Front till", device_id = "till-0001", status = "approved"))
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { main.findViewById<RecyclerView>(R.id.rvUserList)?.adapter?.itemCount ?: 0 > 0 }
        row(main.findViewById(R.id.rvUserList), user).performClick(); runLooper(500)
        pin.forEach { ShadowDialog.getLatestDialog().findViewById<View>(main.resources.getIdentifier("btn$it", "id", main.packageName)).performClick(); runLooper(100) }
        until { main.findViewById<RecyclerView>(R.id.rvOrders)?.adapter?.itemCount ?: 0 > 0 || !fromOrders && main.findViewById<View>(R.id.newOrderView) != null }
        if (fromOrders) row(main.findViewById(R.id.rvOrders), 0).performClick() else main.findViewById<View>(R.id.newOrderView).performClick()
        runLooper(300)
        screen = Robolectric.buildActivity(NewOrder::class.java, shadowOf(main).nextStartedActivity).setup().get()
        until { screen.findViewById<RecyclerView>(R.id.rvProducts).adapter!!.itemCount > 0 }
    }

    /** An order sent to the backend as another till would. */
    fun serverOrder(json: String) = (URL(stub.baseUrl() + "epos/orders/").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(json.toByteArray()) }
        responseCode
    }

    /** The row at pos of a list, laid out first. */
    fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** A view of the open dialogs, the latest first, else of the screen. */
    fun <T : View> find(id: Int): T =
        ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<T>(id) } ?: screen.findViewById(id)

    fun tap(id: Int, ms: Long = 1500) { find<View>(id).performClick(); pass(ms) }

    /** Lets ms go by on the screen's clock (its double-tap guards read it), then runs the looper as long. */
    fun pass(ms: Long) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); runLooper(ms) }

    fun type(id: Int, text: String) = find<EditText>(id).setText(text)

    fun text(id: Int) = find<TextView>(id).text.toString()

    /** Taps a view of the row at pos of a list: the row itself when id is 0. */
    fun tapRow(list: Int, pos: Int, id: Int = 0, ms: Long = 1500) {
        row(find(list), pos).let { if (id == 0) it else it.findViewById<View>(id) }.performClick(); pass(ms)
    }

    /** Adds the product at pos of the grid; with no order yet, table at pos of the picker makes a dine-in order. */
    fun addProduct(pos: Int, table: Int = -1) {
        tapRow(R.id.rvProducts, pos, R.id.constPlus)
        if (table >= 0) { tapRow(R.id.rvTableList, table, ms = 0); until { screen.order != null }; runLooper(1500) }
    }

    /** Name and price of each product of a grid. */
    fun products(list: Int = R.id.rvProducts) = find<RecyclerView>(list).let { l ->
        (0 until l.adapter!!.itemCount).map { row(l, it).run { "${findViewById<TextView>(R.id.tvProductName).text} ${findViewById<TextView>(R.id.tvProductPrice).text}" } }
    }

    fun items() = db.orderItemDao().list(screen.order!!._id)
}
