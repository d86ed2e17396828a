package com.ixdavel.mobile

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.Device
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.MainActivity
import com.ixdavel.mobile.ui.base.MyApp
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Steps the setup tests share: the backend stand-in, stored state, launching the app and tapping views. */
abstract class SetupTestBase : BackendTestBase() {
    lateinit var activity: MainActivity
    val visited = ArrayList<String>()
    val prefs get() = MyApp.ourInstance.myPreferences

    /** Stored state of a device set up up to the given step. */
    fun store(admin: Boolean = true, business: Boolean = true, device: Boolean = true, pulled: Boolean = false) {
        if (admin) prefs.saveLoggedInAdmin(Admin(id = "1", login_email = "admin@example.com", selected_business = if (business) Business(id = "1", name = "Corner Bistro") else null))
        if (admin) prefs.saveEposAdminPassword("secret")
        if (business) prefs.saveBusinessId("1")
        if (device) prefs.saveRegisteredDevice(Device(id = "1", name = "Front till", device_id = "till-0001", status = "approved"))
        prefs.savePullStatus(pulled)
    }

    /** The admin's tokens, kept as after the app's admin login (the app's interceptor stores them). */
    fun loginAdmin() {
        val api = RetrofitClientInstance.retrofitInstance!!.create(InterfaceAPI::class.java)
        api.checkSignIn(hashMap = hashMapOf("username" to "admin@example.com", "password" to "secret")).execute()
    }

    fun launch(ms: Long = 3000) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)) // a device has been up a while
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navController.addOnDestinationChangedListener { _, d, _ -> visited.add(activity.resources.getResourceEntryName(d.id)) }
        runLooper(ms)
    }

    fun dest(): String = activity.resources.getResourceEntryName(activity.navController.currentDestination!!.id)

    /** A view of the dialog on top, else of the activity. */
    fun <T : View> find(id: Int): T = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<T>(id) ?: activity.findViewById(id)

    fun tap(id: Int, ms: Long = 1500) { find<View>(id).performClick(); runLooper(ms) }

    fun type(id: Int, text: String) = find<EditText>(id).setText(text)

    /** The row at pos of a list, laid out first. */
    fun row(id: Int, pos: Int): View {
        val list = find<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 1200)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Staff users as a pull leaves them, for screens after the pull. */
    fun storeUsers() = db.userDao().insertMultiple(listOf(User(id = "1", username = "sam", name = "Sam Server"), User(id = "2", username = "maria", name = "Maria Manager")))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
