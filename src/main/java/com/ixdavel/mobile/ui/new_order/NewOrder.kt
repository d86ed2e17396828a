package com.ixdavel.mobile.ui.new_order

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.CategoryPagerAdapter
import com.ixdavel.mobile.adapter.CustomerAutoSuggestAdapter
import com.ixdavel.mobile.adapter.OrderChargesAdapter
import com.ixdavel.mobile.adapter.OrderItemsAdapter
import com.ixdavel.mobile.adapter.OrderOptionMenuAdapter
import com.ixdavel.mobile.adapter.PaymentMethodSelectionAdapter
import com.ixdavel.mobile.adapter.ProductsAdapter
import com.ixdavel.mobile.adapter.SplitGroupAdapter
import com.ixdavel.mobile.adapter.SplitOrderItemsAdapter
import com.ixdavel.mobile.adapter.SubCategoryAdapter
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderButton
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.OrderType
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.data.relations.OrderWithItems
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.CheckoutMenuItem
import com.ixdavel.mobile.model.CustomMenuItem
import com.ixdavel.mobile.model.OrderCharges
import com.ixdavel.mobile.model.PrintSetting
import com.ixdavel.mobile.model.PrintStructure
import com.ixdavel.mobile.model.PrintStyle
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.printer.CS20PrintHelper
import com.ixdavel.mobile.printer.SunmiPrinter
import com.ixdavel.mobile.printer.ZoneRichPrinter
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.MyPreferences
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.make.dots.dotsindicator.DotsIndicator

import java.util.ArrayList
import java.util.HashMap

/**
 * Snake_case property names such as stripe_public_key and auto_delivery_time_slot would otherwise
 * trigger the Kotlin private property naming warning; this silences it for the whole class.
 */
@Suppress("PrivatePropertyName")
class NewOrder : AppCompatActivity() {
    private var appBarLayout:AppBarLayout? = null
    /**
     * Every lateinit property below throws UninitializedPropertyAccessException if it is read
     * before it is assigned, so any code that runs early must not touch one that is still unset.
     */
    private lateinit var viewPager: ViewPager
    private lateinit var vpCat: ViewPager
    private lateinit var viewPagerIndicatorCat: DotsIndicator
    private lateinit var indicator: DotsIndicator
    private lateinit var categoryPagerAdapter: CategoryPagerAdapter
    private lateinit var orderItemsAdapter: OrderItemsAdapter
    private lateinit var rvProduct: RecyclerView
    private lateinit var rvSubCategories: RecyclerView

    private lateinit var clBottomLayout : ConstraintLayout
    private lateinit var sendOrderMainSetting: SiteSetting
    private lateinit var sendOrderUpdateMainSetting: SiteSetting
    private lateinit var sendOrderActionSetting: SiteSetting
    private lateinit var sendDupOrderMainSetting: SiteSetting
    private lateinit var sendDupOrderUpdateMainSetting: SiteSetting
    private lateinit var printBillMainSetting: SiteSetting
    private lateinit var payBillActionModeSetting: SiteSetting
    private lateinit var payBillActionSetting: SiteSetting
    private lateinit var printAllMainSetting: SiteSetting
    private lateinit var partialPaymentPrint: SiteSetting
    private lateinit var tableOrOrderIdSetting: SiteSetting
    private lateinit var gratuityMainSetting: SiteSetting
    private lateinit var addonThemeSetting: SiteSetting
    private lateinit var serviceChargeSetting: SiteSetting
    private lateinit var serviceChargeTypeSetting: SiteSetting
    private lateinit var deliveryChargeTypeOption: SiteSetting
    private lateinit var tvNewOrderTitle:TextView
    private lateinit var imgToolbarClear:ImageView
    private lateinit var constCat:ConstraintLayout
    private lateinit var clToolbarSearch:ConstraintLayout
    private lateinit var etToolbarSearch: TextView
    private lateinit var imgBack:ImageView
    private lateinit var clStore:ConstraintLayout
    private lateinit var clDelivery:ConstraintLayout
    private lateinit var clAddItems: ConstraintLayout
    private lateinit var tvProductTotal: TextView
    lateinit var appDatabase: AppDatabase
    var order: Order? = null
    private lateinit var etFirstName: MaterialAutoCompleteTextView
    private lateinit var etSearch: TextView
    private lateinit var etStreet: EditText
    private lateinit var etPostcode: EditText
    private lateinit var etMobile: EditText
    private lateinit var etHouseNo: EditText
    private lateinit var constraintLayout6: ConstraintLayout
    private lateinit var tvDistance: TextView
    private lateinit var clSearch: ConstraintLayout
    private lateinit var clProductTotal: ConstraintLayout
    private lateinit var constraintLayout4: ConstraintLayout
    private lateinit var lookupSetting: SiteSetting
    private lateinit var txtNoData : TextView
    private lateinit var tvLookup: TextView
    private lateinit var clCategoryTitle: ConstraintLayout
    private lateinit var tvProductCategories1: TextView
    private lateinit var tvProductCategories: TextView
    private lateinit var tvSubProductCategories: TextView
    private lateinit var tvSelectedItem: TextView
    private lateinit var rlSendOrder: RelativeLayout
    private lateinit var rvCartSelectedItems: RecyclerView
    private lateinit var rlPrint: RelativeLayout
    private lateinit var txtCartGrandTotal:TextView
    private var orderActionMenuAdapter: OrderOptionMenuAdapter? = null
    private val itemsPerCategory :Int = 12
    var deliveryCharge:Float = 0f
    private var serviceChargeEnabled : Boolean = false
    private lateinit var chargesAdapter: OrderChargesAdapter
    private lateinit var tvCartTotal:TextView
    private lateinit var tvCartTotalDiscount:TextView
    private lateinit var btnSaveCustomer:Button
    private lateinit var displayDiscount:SiteSetting
    private lateinit var printSettings: List<PrintSetting>
    private lateinit var tvItemTotal: TextView
    private lateinit var tvRemainTotal: TextView
    private lateinit var auto_delivery_time_slot: SiteSetting
   var printableTotal:Float =0f
    private var cartSubTotal:Float = 0f
    private var isBackPressed:Boolean = false
    private lateinit var stripe_public_key: String
    private lateinit var stripe_private_key: String
    /**
     * This silences the lint warning about a field that may keep a Context alive; the printer
     * object still lives as long as this activity instance does.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var zoneRichPrinter: ZoneRichPrinter
    private lateinit var cs20PrintHelper :CS20PrintHelper
    private lateinit var rvGuest:RecyclerView
    private lateinit var sunmiPrinter: SunmiPrinter
    private var printTotalInPrint: Boolean = true
    private var autoDiscountApplied: Boolean = false
    private var serviceChargeVisible = false
    private var cartServiceCharge:Float = 0f
    private var cartGratuity:Float = 0f
    private var cartDiscount:Float = 0f
    private var cartGrandTotal:Float = 0f
    private var discountEnabled = true
    private var serviceChargeAutoMode = true
    var orderCompleteAuto:Boolean = false
    private var gratuityEnabled = true
    private var item = 0
    private var canEditOrder = false
    private var isConvertOrder = false
    private var needToUpload = true
    private var rbTakeaway:RadioButton? = null
    private var rbDelivery:RadioButton? = null
    private var rbDineIn:RadioButton? = null
    private lateinit var saveSelectedCategory: Category
    var destination: String? = null
    private var distance:Float = 0f
    private var tvRemainningAmount: TextView? = null

    private var tvCartTotalSplitDialog: TextView? = null

    var shouldFetchDeliveryCharge = false
    private var customerAutoSuggestAdapter : CustomerAutoSuggestAdapter? = null
    private var searchedPostcode: Postcode? = null
    private var selectedSplit: OrderSplit? = null
    var splitByPersonPrint: Boolean = false
    private var voucherPaymentsEnabled = false
    private var voucherPaymentDone = true
    private var voucherPaymentDoneAmount = 0f

    // Minimum time in milliseconds between two accepted clicks
    val MIN_CLICK_INTERVAL: Long = 1500

    /**
     * This starts at 0, so any current clock reading in milliseconds is far more than 1500 ms past
     * it.
     */
    var lastClickTime: Long = 0
    private var isUploadStarted = false
   private lateinit var footerHeading:String
   private lateinit var footerA:String
   private lateinit var footerB:String

    private var orderTypeModel: OrderType? = null
    private var orderWithItems: OrderWithItems? = null
    private lateinit var categoryPagerAdapterDuplicate : CategoryPagerAdapter

    private var ticketHeaderSetting: SiteSetting? = null

    private var headerAlignment: Int = 0
    private var filteredItems: ArrayList<Category> = arrayListOf()
    private var filteredProductItems: ArrayList<Product> = arrayListOf()

    private lateinit var selectedCustomer: Customer
    lateinit var selectedBusiness: Business
    /**
     * Kotlin runs property initializers in declaration order, so this must stay above the status
     * fields that call myApp.findStatus. If those lines moved above it, they would read myApp
     * before it is set.
     */
    var myApp: MyApp = MyApp.ourInstance
   private lateinit var rbNotSplittedItem: RadioButton

    /**
     * This is the same lint suppression as for zoneRichPrinter, applied to this adapter field.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var groupPagerAdapter: CategoryPagerAdapter
    private val categories: ArrayList<Category> = arrayListOf()
    private val subCategories: ArrayList<Category> = arrayListOf()
    private val selectedGuestList: ArrayList<OrderCharges> = arrayListOf()
    private var products: ArrayList<Product> = arrayListOf()
    private var allProducts: ArrayList<Product> = arrayListOf()
    private var nonSplitOrderItems: ArrayList<OrderItem> = arrayListOf()
    private var splitOrderItems: ArrayList<OrderItem> = arrayListOf()
    private val orderOptionsMenu: ArrayList<CustomMenuItem> = arrayListOf()
    private val objects: ArrayList<Any> = arrayListOf()
    private val menuObjects: ArrayList<Any> = arrayListOf()
    private val cartMenuObjects: ArrayList<Any> = arrayListOf()
    /**
     * This starts at -1 until a value is assigned to it.
     */
    var _order_split_id_after_payment: Int = -1
    private var lastCheckedButton:Int= -1

    /**
     * This starts at -1, and order_id starts empty, until a value is assigned.
     */
    private var _order_id = -1
    private var order_id: String = ""
    var unique_id: String = ""
    private val orderItems: ArrayList<OrderItem> = arrayListOf()
    private val orderSplits: ArrayList<OrderSplit> = arrayListOf()
    private val orderActionMenu: ArrayList<CheckoutMenuItem> = arrayListOf()
    private val paymentMethods: ArrayList<PaymentMethod> = arrayListOf()
    private val paymentObjects: ArrayList<Any> = arrayListOf()
    private val orderCharges: ArrayList<OrderCharges> = arrayListOf()
    private var printers: ArrayList<Printer> = arrayListOf()
    private val orderButtons = ArrayList<OrderButton>()
    /**
     * In a HashMap, putting an existing key replaces the earlier value, so only the last value for
     * each setting name is kept.
     */
    private val settingsMap = HashMap<String, String>()

    private val customers: ArrayList<Customer> = arrayListOf()
    private lateinit var printStructure: PrintStructure

    private lateinit var defaultPrinter: Printer
    private lateinit var forceFullyDefaultPrinter: Printer

   private lateinit var groupSplit: Group
    private lateinit var groupDelivery: Group
    private lateinit var addSplitGroupAdapter : SplitGroupAdapter
    private var prepLocationList = ArrayList<PrepLocation>()


    /**
     * These lookups run once, while the activity object is being constructed and before onCreate.
     * Each field keeps whatever findStatus returned at that moment. Each lookup uses an exact
     * status name, and the fields are nullable, so readers must handle a status that was not
     * found.
     */
    var vacantStatus: TableStatus? = myApp.findStatus("Vacant")
    var mergedStatus: TableStatus? = myApp.findStatus("Merged")

    var takingOrderStatus: TableStatus? = myApp.findStatus("Taking Order")
    var orderTakenStatus: TableStatus? = myApp.findStatus("Order Taken")
    var servedStatus: TableStatus? = myApp.findStatus("Served")
    var servedPaidStatus: TableStatus? = myApp.findStatus("Served and paid")
    private lateinit var  nonsplitOrderItemsAdapter : SplitOrderItemsAdapter
   private lateinit var splitGroupAdapter : SplitGroupAdapter
    private lateinit var listPrintStructure:List<PrintStyle>
    private lateinit  var txtCartGrandTotalValue : TextView
    private lateinit var tvSplitGroupTotal : TextView
    private lateinit var tvSplitGroupTotalValue : TextView
    private var callChangeTableStatus = true
    private lateinit var dateTimeModeInPrint : String
    private lateinit var splitOrderItemsAdapter : SplitOrderItemsAdapter
    private lateinit var buzzerSetting:SiteSetting
    private var shouldOpenSplitScreen = false
    var orderType: String? = null
    private var  splitByItem = true

    var orderPaymentManage: OrderPaymentManage? = null
    private lateinit var productsAdapter: ProductsAdapter
    private lateinit var searchProductsAdapter: ProductsAdapter
    private lateinit var subCategoryAdapter: SubCategoryAdapter
    private lateinit var progressBarDialog: AlertDialog
   lateinit var myPreferences: MyPreferences
 private lateinit var footerOrderTypeSetting:SiteSetting
    private lateinit var paymentAdapter:PaymentMethodSelectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires super.onCreate before other activity setup; leaving it out makes the
        // framework throw SuperNotCalledException.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_order)
        // This runs after setContentView, so the layout from activity_new_order is already
        // inflated when it executes.
        getArguments()
    }
}
