package com.ixdavel.mobile.printer

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixdavel.mobile.R
import com.ixdavel.mobile.StartApp.Companion.runLooper
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.sdk.InnerPrinterService
import com.ixdavel.mobile.stub.printers.NetworkPrinterStub
import com.ixdavel.mobile.stub.BackendStub
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.NewOrder
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/**
 * An open collection order on the new order screen, with the seed business (default and kitchen printers: CS20), its
 * settings and a logo, and the print settings as the backend stand-in serves them to the pull.
 */
@RunWith(RobolectricTestRunner::class)
class PrintFlowTest {
    private val stub = BackendStub.start(0)
    private val jobs = Files.createTempDirectory("jobs").toFile()
    private lateinit var screen: NewOrder

    @Before fun openOrder() {
        System.setProperty("backend.url", stub.baseUrl())
        System.setProperty("printer.jobs", jobs.path)
        // Clears the cached client so that later calls build one against the backend.url set above
        // rather than an earlier test's address.
        RetrofitClientInstance.retrofit = null
        val app = MyApp.ourInstance
        val seed = JsonParser.parseReader(BackendStub::class.java.getResourceAsStream("/backend-data.json")!!.reader()).asJsonObject
        val business = seed.getAsJsonArray("businesses")[0].asJsonObject
        // billFromPrintOptions looks for a 300x300 bitmap line besides the logo once this flag is
        // on for the seed business.
        business.addProperty("is_qr_print_on_bill", true)
        // A blank 64x32 PNG whose file URI replaces the logo setting, so the bill's first line
        // ends in [bitmap 64x32].
        val logo = File(jobs, "logo.png").also { ImageIO.write(BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", it) }
        app.siteSettings = ArrayList(Gson().fromJson(business.get("site_settings"), Array<SiteSetting>::class.java).map {
            // Only is_sendorderupdate (set to "0") and logo change; every other seed setting is
            // kept as served.
            when (it.key) { "is_sendorderupdate" -> SiteSetting(it.key, "0"); "logo" -> SiteSetting(it.key, logo.toURI().toString()); else -> it }
        })
        app.setupData()
        app.myPreferences.saveLoggedInAdmin(Admin(id = "1", selected_business = Gson().fromJson(business, Business::class.java)))
        app.myPreferences.saveLoggedInUser(User(id = "1", username = "sam"))
        app.myPreferences.savePrintSetting(RetrofitClientInstance.getRetrofitInstance()!!.create(InterfaceAPI::class.java).fetchPrintSetting().execute().body())
        val db = app.appDatabase
        // Kitchen points at printer 2, and product p1 names it as its collection preparation
        // location, so this order's item goes to printer 2's ticket.
        db.prepLocationDao().insertMultiple(listOf(PrepLocation(id = "1", printer_id = "2", name = "Kitchen")))
        db.paymentMethodDao().insertMultiple(Gson().fromJson(seed.get("payment_methods"), Array<PaymentMethod>::class.java).toList())
        db.productDao().insertMultiple(listOf(Product(id = "p1", collection_preparation_location_id = "1")))
        // A total of 10 with one line of two items at 10 gives the "2x Margherita ... 10.00" and
        // TOTAL 10.00 lines the tests look for.
        val id = db.orderDao().insert(Order(order_type_id = "2", order_type = "Collection", sub_total = 10f, total = 10f)).toInt()
        db.orderItemDao().insert(OrderItem(_order_id = id, product_id = "p1", product_name = "Margherita", quantity = 2, total = 10f))
        // The order is read back after the insert so the JSON carries the local id the database
        // gave it.
        val intent = Intent(app, NewOrder::class.java).putExtra("order_object", Gson().toJson(db.orderDao().view(id)))
        screen = Robolectric.buildActivity(NewOrder::class.java, intent).setup().get()
        runLooper(3000)
    }

    @After fun stopStub() = stub.stop()

    /**
     * single() fails unless exactly one .txt job was written, so each test using it expects one
     * print job in all.
     */
    private fun printed() = jobs.listFiles { f -> f.name.endsWith(".txt") }!!.single().readLines()

    @Test fun billFromPrintOptions() {
        screen.findViewById<View>(R.id.rlPrint).performClick(); runLooper(1000)
        (screen.supportFragmentManager.findFragmentByTag("print_order") as DialogFragment).requireView().findViewById<View>(R.id.btnPrintBill).performClick()
        runLooper(3000)
        val lines = printed()
        // The joined lines are the assertion message, so a failure shows the whole job.
        assertTrue(lines.joinToString("\n"), lines[0].endsWith("|[bitmap 64x32]") && lines.any { it.endsWith("|[bitmap 300x300]") } && lines.any { it.contains(" 2x  Margherita") && it.endsWith("10.00") } && lines.any { it.contains("|TOTAL") && it.endsWith("10.00") })
    }

    @Test fun kitchenTicketOnSend() {
        screen.findViewById<View>(R.id.rlSendOrder).performClick(); runLooper(3000)
        val lines = printed()
        assertTrue(lines.joinToString("\n"), lines[0].endsWith("|Full Order") && lines.any { it.contains(" 2x  Margherita") })
    }

    @Test fun printAllKitchenTicketOnNetworkAndBillOnBuiltIn() {
        val network = NetworkPrinterStub.start(0)
        val app = MyApp.ourInstance
        // Robolectric connects a bindService call for this intent to the given component and an
        // in-process InnerPrinterService binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(InnerPrinterService.ACTION).setPackage("com.ixdavel.mobile.sdk"),
            ComponentName("com.ixdavel.mobile.sdk", InnerPrinterService::class.java.name), InnerPrinterService().onBind(null))
        val admin = app.myPreferences.loggedInAdmin!!
        admin.selected_business!!.printers = arrayListOf(Printer("1", null, "T2", true), Printer("2", "127.0.0.1:${network.port()}", "88 H"))
        app.myPreferences.saveLoggedInAdmin(admin)
        screen = Robolectric.buildActivity(NewOrder::class.java, screen.intent).setup().get(); runLooper(3000)
        screen.findViewById<View>(R.id.rlPrint).performClick(); runLooper(1000)
        (screen.supportFragmentManager.findFragmentByTag("print_order") as DialogFragment).requireView().findViewById<View>(R.id.btnPrintAll).performClick(); runLooper(4000)
        network.stop()
        // The two printers write jobs with different suffixes, so they are read separately. Here
        // the item reads "|2x Margherita" with one space, not the " 2x  Margherita" the seed
        // printer's jobs carry.
        val bill = jobs.listFiles { f -> f.name.endsWith("-inner.txt") }!!.single().readLines()
        val ticket = jobs.listFiles { f -> f.name.endsWith("-network.txt") }!!.single().readLines()
        assertTrue(bill.joinToString("\n"), bill.any { it.contains("|2x Margherita") && it.endsWith("10.00") } && bill.any { it.contains("|TOTAL") && it.endsWith("10.00") })
        assertTrue(ticket.joinToString("\n"), ticket.any { it.endsWith("|Full Order") } && ticket.any { it.contains("|2x Margherita") })
    }

    /** Taps the view of the dialog on top that has it, else of the screen. */
    private fun tap(id: Int, ms: Long = 1500) {
        (ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<View>(id) } ?: screen.findViewById<View?>(id))?.performClick()
        runLooper(ms)
    }

    @Test fun receiptAfterCashPayment() {
        tap(R.id.clProductTotal)
        // measure and layout make the rows exist so the holder at position 0 can be clicked; the
        // receipt's "Cash Payment" line shows it is cash.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvPaymentType).run { measure(0, 0); layout(0, 0, 1000, 2000); findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        tap(R.id.btnCartCheckout)
        // 15.00 is tendered against the 10.00 total.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etEnterPassword).setText("15.00")
        tap(R.id.btnConfirm, 2000)
        // The second confirm closes the change screen, as in the cash flow of OrderPaymentTest.
        tap(R.id.btnConfirm, 2000)
        tap(R.id.ivPaymentClose, 3000)
        val lines = printed()
        assertTrue(lines.joinToString("\n"), lines.any { it.contains(" 2x  Margherita") && it.endsWith("10.00") } && lines.any { it.contains("|TOTAL") && it.endsWith("10.00") } && lines.any { it.endsWith("|Cash Payment : 10.00") })
        // Change is 15.00 tendered less 10.00 paid, while the cash payment line shows 10.00, the
        // amount applied to the order.
        assertTrue(lines.joinToString("\n"), lines.any { it.contains("|CHANGE") && it.endsWith(" 5.00") })
    }
}
