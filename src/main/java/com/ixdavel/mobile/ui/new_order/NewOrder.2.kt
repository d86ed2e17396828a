package com.ixdavel.mobile.ui.new_order

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.printer.CS20PrintHelper
import com.ixdavel.mobile.printer.SunmiPrinter
import com.ixdavel.mobile.printer.ZoneRichPrinter
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.DELIVERY
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.WAITING
import com.ixdavel.mobile.utils.toNonNullString
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.gson.Gson
import com.make.dots.dotsindicator.DotsIndicator

/**
 * Screen for creating an order or opening one passed as JSON in the "order_object" extra.
 */
class NewOrder : AppCompatActivity() {

    val myApp = MyApp.ourInstance

    private var order: Order? = null

    private var orderType: String? = null

    /**
     * -1 for a new order, 0 when a passed order has no _id, otherwise that order's _id.
     */
    var _order_id = 0

    lateinit var zoneRichPrinter: ZoneRichPrinter

    lateinit var cs20PrintHelper: CS20PrintHelper

    lateinit var sunmiPrinter: SunmiPrinter

    var orderTypeModel: OrderType? = null

    lateinit var viewPager: ViewPager
    lateinit var vpCat: ViewPager

    lateinit var tvProductCategories: TextView

    lateinit var tvProductCategories1: TextView

    lateinit var tvSubProductCategories: TextView

    lateinit var rvSubCategories: RecyclerView

    lateinit var imgBack: ImageView

    lateinit var indicator: DotsIndicator

    lateinit var viewPagerIndicatorCat: DotsIndicator

    lateinit var rvProduct: RecyclerView

    lateinit var clStore: ConstraintLayout

    lateinit var clDelivery: ConstraintLayout

    lateinit var etStreet: EditText

    lateinit var groupDelivery: Group

    lateinit var defaultPrinter: Printer

    lateinit var forceFullyDefaultPrinter: Printer

    /**
     * Only ever set false in the shown code; statuses 5 and 10 keep it false.
     */
    var needToUpload = false

    private lateinit var constraintLayout4: ConstraintLayout

    private lateinit var etFirstName: MaterialAutoCompleteTextView

    private lateinit var etMobile: EditText

    lateinit var etPostcode: EditText

    private lateinit var etHouseNo: EditText

    private lateinit var tvLookup: TextView

    private lateinit var rbDelivery: RadioButton

    private lateinit var rbDineIn: RadioButton

    private lateinit var rbTakeaway: RadioButton

    private lateinit var rlSendOrder: RelativeLayout

    private lateinit var rlPrint: RelativeLayout

    private lateinit var tvSelectedItem: TextView

    lateinit var tvDistance: TextView

    lateinit var txtCartGrandTotal: TextView

    lateinit var txtCartGrandTotalValue: TextView

    private lateinit var tvProductTotal: TextView

    private lateinit var constCat: ConstraintLayout

    private lateinit var constraintLayout6: ConstraintLayout

    lateinit var clCategoryTitle: ConstraintLayout

    lateinit var clSearch: ConstraintLayout

    private lateinit var etSearch: TextView

    private lateinit var btnSaveCustomer: Button

    lateinit var txtNoData: TextView

    private lateinit var tvNewOrderTitle: TextView

    lateinit var clBottomLayout: ConstraintLayout

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var imgToolbarClear: ImageView

    private lateinit var etToolbarSearch: TextView

    private lateinit var clToolbarSearch: ConstraintLayout

    lateinit var clProductTotal: ConstraintLayout

    private var order_id: String? = null

    /**
     * Sets up the printers, reads the order passed in through the intent
     * and preselects its order type, then binds the views.
     */
    private fun getArguments() {
        zoneRichPrinter = ZoneRichPrinter(this)
        cs20PrintHelper = CS20PrintHelper()
        sunmiPrinter = SunmiPrinter(this)

        myPreferences = myApp.myPreferences

        // Two lookups with different flags, so the two printers may differ.
        defaultPrinter=myPreferences.getDefaultPrinter(false)
        forceFullyDefaultPrinter=myPreferences.getDefaultPrinter(true)

        // The cart is reset on every entry, even when an existing order is being opened.
        myApp.orderItems = arrayListOf()
        // Views must be bound before the order type is applied below, because the radio buttons
        // are lateinit and reading them earlier throws UninitializedPropertyAccessException.
        findViewByid1()
        if (intent.hasExtra("order_object")) {
            val json = intent.getStringExtra("order_object")
            // Gson returns null for a null string and throws on malformed JSON, so a missing
            // payload leaves the order null and nothing below it runs.
            order = Gson().fromJson(json, Order::class.java)
            // Orders with status 5 or 10 are not uploaded again
            if (order != null && !Validators.isNullOrEmpty(order?.order_status_id)) {
                // needToUpload already defaults to false and nothing here sets it true, so this
                // only keeps it false.
                if (order?.order_status_id == "5" || order?.order_status_id == "10") {
                    needToUpload = false
                }
            }
            if (order != null) {

                order_id = order?.id.toNonNullString()

                if (order?._id != null)
                    // Without an _id, _order_id keeps its field default of 0. That is unlike the
                    // no-extra branch's -1, so 0 means an order was passed without a local id.
                    _order_id = order?._id!!


                orderType = order?.order_type_id

                // Waiting and collection both select the takeaway button, but the model keeps the
                // original type, so each is sent with its own id.
                if (orderType == WAITING || orderType == COLLECTION) {
                    rbDelivery.isChecked = false
                    rbDineIn.isChecked = false
                    rbTakeaway.isChecked = true
                    orderTypeModel = OrderType(
                        name = if (orderType == WAITING) WAITING else COLLECTION,
                        id = orderType
                    )
                } else if (orderType == DINE_IN) {
                    rbDelivery.isChecked = false
                    rbDineIn.isChecked = true
                    rbTakeaway.isChecked = false
                    orderTypeModel = OrderType(name = DINE_IN, id = orderType)
                } else if (orderType == DELIVERY) {
                    rbDelivery.isChecked = true
                    rbDineIn.isChecked = false
                    rbTakeaway.isChecked = false
                    orderTypeModel = OrderType(name = DELIVERY, id = orderType)
                }
            }


        } else {
            // No order in the intent means a fresh order: an empty type, _order_id -1 and an empty
            // order_id.
            order = null
            orderType = ""
            _order_id = -1
            order_id = ""
        }
        // Runs last, so view setup sees the order, order type and ids already set.
        initViews()

    }

    private fun findViewByid1() {
        tvSubProductCategories = findViewById(R.id.tvSubProductCategories)
        tvProductCategories = findViewById(R.id.tvProductCategories)
        tvProductCategories1 = findViewById(R.id.tvProductCategories1)
        rvSubCategories = findViewById(R.id.rvSubCategories)
        imgBack = findViewById(R.id.imgBack)
        viewPager = findViewById(R.id.vpCategories)
        vpCat = findViewById(R.id.vpCat)
        indicator = findViewById(R.id.viewPagerIndicator)
        viewPagerIndicatorCat = findViewById(R.id.viewPagerIndicatorCat)
        rvProduct = findViewById(R.id.rvProducts)
        clStore = findViewById(R.id.clStore)
        clDelivery = findViewById(R.id.clDelivery)
        constraintLayout4 = findViewById(R.id.constraintLayout4)
        etFirstName = findViewById(R.id.etFirstName)
        etMobile = findViewById(R.id.etMobile)
        etPostcode = findViewById(R.id.etPostcode)
        etHouseNo = findViewById(R.id.etHouseNo)
        tvLookup = findViewById(R.id.tvLookup)
        etStreet = findViewById(R.id.etStreet)
        groupDelivery = findViewById(R.id.groupDelivery)
        rbDelivery = findViewById(R.id.rbDelivery)
        tvSelectedItem = findViewById(R.id.tvSelectedItem)
        // The dine-in button is bound to the rbCollection view, so renaming that layout id changes
        // what this field reads.
        rbDineIn = findViewById(R.id.rbCollection)
        rbTakeaway = findViewById(R.id.rbTakeaway)
        txtCartGrandTotal = findViewById(R.id.txtCartGrandTotal)
        txtCartGrandTotalValue = findViewById(R.id.txtCartGrandTotalValue)
        tvProductTotal = findViewById(R.id.tvProductTotal)
        tvDistance = findViewById(R.id.tvDistance)
        btnSaveCustomer = findViewById(R.id.btnSave)
        txtNoData = findViewById(R.id.txtNoData)
        tvNewOrderTitle = findViewById(R.id.tvNewOrderHeading)
        clToolbarSearch = findViewById(R.id.clToolbarSearch)
        constCat = findViewById(R.id.constCat)
        constraintLayout6 = findViewById(R.id.constraintLayout6)
        clCategoryTitle = findViewById(R.id.clCategoryTitle)
        clSearch = findViewById(R.id.clSearch)
        appBarLayout = findViewById(R.id.appbarLayout)
        clBottomLayout = findViewById(R.id.clBottomLayout)
        etSearch = findViewById(R.id.etSearch)
        imgToolbarClear = findViewById(R.id.imgToolbarClear)
        etToolbarSearch = findViewById(R.id.etToolbarSearch)
        clProductTotal = findViewById(R.id.clProductTotal)
        rlSendOrder = findViewById(R.id.rlSendOrder)
        rlPrint = findViewById(R.id.rlPrint)
    }

}
