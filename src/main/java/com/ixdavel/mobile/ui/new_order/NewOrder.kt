/*
 * Runs the till's order screen: choosing an order type and customer, browsing categories and
 * products, building the cart, splitting the bill, taking payments and printing kitchen tickets,
 * bills and card-reader receipts. An order arrives as JSON in the intent, or is created in the
 * local database on the first product tap or customer save. Nearly every change is written to the
 * database on a background thread and then reloaded through fetchOffline or
 * fetchSplitOrderOffline, which recompute charges, discount, total and status and refill the
 * shared objects list the cart shows. Leaving the screen updates the table status and starts
 * SingleOrderUploaderService for the order.
 */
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
import com.ixdavel.mobile.data.model.OrderPayment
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
import com.ixdavel.mobile.utils.BAR
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.DELIVERY
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.WAITING
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.showCustomToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.view.View
import com.ixdavel.mobile.utils.LogUtils
import kotlinx.coroutines.withContext
import android.os.SystemClock
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.openTableSelectionDialog
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixdavel.mobile.utils.DELETE_ORDER_SUCCESS
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Links
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.utils.isNetworkConnected
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import androidx.core.content.ContextCompat
import com.ixdavel.mobile.utils.setSafeOnClickListener
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.ProgressBar
import android.widget.AdapterView
import androidx.core.text.isDigitsOnly
import com.ixdavel.mobile.data.model.Rider
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.ui.new_order.addon_ingrid.AddonIngridSpecialInst
import com.ixdavel.mobile.utils.GRATITUDE
import com.ixdavel.mobile.utils.SERVICE_CHARGE
import com.ixdavel.mobile.utils.getInstanceMiscOrder
import java.util.Date
import android.content.Context
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdavel.mobile.utils.convertToDate
import com.ixdavel.mobile.utils.openConfirmationDialogCOMMON
import com.tiffintom.interface_.RecyclerviewItemClickListenerWithTag
import java.util.Calendar
import java.util.Locale
import com.ixdavel.mobile.data.model.CardReaderPrintModel
import com.ixdavel.mobile.utils.CARD_READER_PAYMENT_SUCCESS
import com.ixdavel.mobile.utils.openPaymentDoneDialog
import com.ixdavel.mobile.utils.getInstanceDiscount
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.ui.base.MyApp.df
import com.ixdavel.mobile.utils.openSplitInfoDialog
import kotlin.jvm.internal.Ref
import java.util.concurrent.Callable
import com.ixdavel.mobile.utils.DISCOUNT_
import com.ixdavel.mobile.utils.getInstancePrintOptions
import com.ixdavel.mobile.utils.getInstanceSendOrder
import com.ixdavel.mobile.model.PaymentLink
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.app.Activity
import android.util.Pair
import android.view.WindowManager
import com.ixdavel.mobile.service.SingleOrderUploaderService
import com.ixdavel.mobile.utils.ToastUtils





/**
 * All order state lives in mutable fields that IO coroutines and RxJava callables write and
 * main-thread callbacks read. The local row id in _order_id ties every database query to the
 * current order, and -1 means no order exists yet, so the first product tap creates one before
 * anything else can happen.
 */
@Suppress("PrivatePropertyName")
class NewOrder : AppCompatActivity() {
    private var appBarLayout:AppBarLayout? = null
    lateinit var viewPager: ViewPager
    lateinit var vpCat: ViewPager
    lateinit var viewPagerIndicatorCat: DotsIndicator
    lateinit var indicator: DotsIndicator
    lateinit var categoryPagerAdapter: CategoryPagerAdapter
    var orderItemsAdapter: OrderItemsAdapter? = null
    lateinit var rvProduct: RecyclerView
    lateinit var rvSubCategories: RecyclerView

    lateinit var clBottomLayout : ConstraintLayout
    /**
     * Send-order settings, read by key in loadSettings and left null when a key is absent.
     * isOnlyOneItemInSendOrder counts which of them are switched on, and showSendOrderDialog
     * passes all four to the send dialog so it can offer the matching kitchen ticket actions.
     */
    private var sendOrderMainSetting: SiteSetting? = null
    private var sendOrderUpdateMainSetting: SiteSetting? = null
    private var sendOrderActionSetting: SiteSetting? = null
    private var sendDupOrderMainSetting: SiteSetting? = null
    private var sendDupOrderUpdateMainSetting: SiteSetting? = null
    /**
     * Print option settings handed to the print options dialog in printOrder; they are only passed
     * on, never interpreted here.
     */
    private var printBillMainSetting: SiteSetting? = null
    /**
     * How printing after a payment is chosen: a payBillActionModeSetting of exactly "auto" prints
     * straight away, anything else asks the user. payBillActionSetting, picked per order type in
     * loadSettings, names what to print: "both", "bill" or "prep_ticket".
     */
    private var payBillActionModeSetting: SiteSetting? = null
    private var payBillActionSetting: SiteSetting? = null
    private var printAllMainSetting: SiteSetting? = null
    /**
     * When its value is "no", afterPaymentPrintOptions prints nothing after a part payment (status
     * "7", "Part Payment Received").
     */
    private var partialPaymentPrint: SiteSetting? = null
    private var tableOrOrderIdSetting: SiteSetting? = null
    /**
     * Gratuity switch; the TIPS option is only offered when its value is "true" or "1", ignoring
     * case, and the user also has the gratuity permission.
     */
    private var gratuityMainSetting: SiteSetting? = null
    private var addonThemeSetting: SiteSetting? = null
    /**
     * Service charge amount and its type: a type of "flat" uses the value as money, any other type
     * treats it as a percentage of the subtotal. The value is parsed with toFloat, so a value that
     * is not a number throws NumberFormatException during recalculation.
     */
    private var serviceChargeSetting: SiteSetting? = null
    private var serviceChargeTypeSetting: SiteSetting? = null
    /**
     * When its value is exactly "auto" (the comparison keeps case), delivery orders fetch their
     * charge from the server before the order is first loaded.
     */
    var deliveryChargeTypeOption: SiteSetting? = null
    private lateinit var tvNewOrderTitle:TextView
    private lateinit var imgToolbarClear:ImageView
    private lateinit var constCat:ConstraintLayout
    private lateinit var clToolbarSearch:ConstraintLayout
    private lateinit var etToolbarSearch: TextView
    lateinit var imgBack:ImageView
    private lateinit var clStore:ConstraintLayout
    private lateinit var clDelivery:ConstraintLayout
    private var clAddItems: ConstraintLayout? = null
    private lateinit var tvProductTotal: TextView
    lateinit var appDatabase: AppDatabase
    var order: Order? = null
    private lateinit var etFirstName: MaterialAutoCompleteTextView
    private lateinit var etSearch: TextView
    lateinit var etStreet: EditText
    lateinit var etPostcode: EditText
    private lateinit var etMobile: EditText
    private lateinit var etHouseNo: EditText
    private lateinit var constraintLayout6: ConstraintLayout
    lateinit var tvDistance: TextView
    private lateinit var clSearch: ConstraintLayout
    lateinit var clProductTotal: ConstraintLayout
    private lateinit var constraintLayout4: ConstraintLayout
    private var lookupSetting: SiteSetting? = null
    lateinit var txtNoData : TextView
    private lateinit var tvLookup: TextView
    private lateinit var clCategoryTitle: ConstraintLayout
    lateinit var tvProductCategories1: TextView
    lateinit var tvProductCategories: TextView
    lateinit var tvSubProductCategories: TextView
    private lateinit var tvSelectedItem: TextView
    private lateinit var rlSendOrder: RelativeLayout
    private var rvCartSelectedItems: RecyclerView? = null
    private lateinit var rlPrint: RelativeLayout
    lateinit var txtCartGrandTotal:TextView
    private var orderActionMenuAdapter: OrderOptionMenuAdapter? = null
    val itemsPerCategory :Int = 12
    /**
     * Delivery charge applied to the order on every reload while shouldFetchDeliveryCharge is set.
     * It is seeded from the order's stored delivery_charge in initViews and set to 0 when an order
     * is converted away from delivery.
     */
    var deliveryCharge:Float = 0f
    private var serviceChargeEnabled : Boolean = false
    var chargesAdapter: OrderChargesAdapter? = null
    var tvCartTotal: TextView? = null
    var tvCartTotalDiscount: TextView? = null
    private lateinit var btnSaveCustomer:Button
    var displayDiscount: SiteSetting? = null
    lateinit var printSettings: List<PrintSetting>
    var tvItemTotal: TextView? = null
    var tvRemainTotal: TextView? = null
    private var auto_delivery_time_slot: SiteSetting? = null
   var printableTotal:Float =0f
    var cartSubTotal:Float = 0f
    /**
     * Set once the screen is being left through onBackPressed, or by openPayBillScreen. onStop
     * then skips starting the uploader, because uploadOrder starts it itself when leaving by back.
     */
    private var isBackPressed:Boolean = false
    private var stripe_public_key: String? = null
    /**
     * Printer helpers built in getArguments and released in onDestroy; card-reader receipts pick
     * one of them by the default printer's model name.
     */
    @SuppressLint("StaticFieldLeak")
    var zoneRichPrinter: ZoneRichPrinter? = null
    var cs20PrintHelper: CS20PrintHelper? = null
    var rvGuest: RecyclerView? = null
    var sunmiPrinter: SunmiPrinter? = null
    /**
     * Cleared when kitchen_total_visible is "no", "false" or "0", so the total can be left off
     * printed tickets.
     */
    var printTotalInPrint: Boolean = true
    /**
     * Marks that cartDiscount came from an automatic discount rule. A later recalculation that
     * finds no eligible rule resets cartDiscount to 0 only while this is true; while it is false,
     * cartDiscount is kept as it is.
     */
    var autoDiscountApplied: Boolean = false
    /**
     * serviceChargeVisible records that the setting switches service charge on at all.
     * serviceChargeEnabled starts from the same setting and is then narrowed on each reload to the
     * order types listed in service_charge_order_type.
     */
    private var serviceChargeVisible = false
    /**
     * Cart amounts mirrored from the order. The reload and recalculation methods assign them, and
     * updateOrderAsyncTask and uploadOrderAsyncTaskRxJava write them back into the order before
     * saving it.
     */
    var cartServiceCharge:Float = 0f
    var cartGratuity:Float = 0f
    var cartDiscount:Float = 0f
    var cartGrandTotal:Float = 0f
    /**
     * Switched off for an order_item split and never turned back on in this class, so such an
     * order gets no automatic discount and no Discount action while the screen stays open.
     */
    private var discountEnabled = true
    /**
     * True unless service charge is enabled with the "manual" option. In auto mode every
     * recalculation overwrites cartServiceCharge from the setting; in manual mode the SERVICE
     * CHARGE option is offered instead.
     */
    var serviceChargeAutoMode = true
    /**
     * When set, an order that orderPaymentStatus reports as 1 (the case otherwise stored as "4",
     * "Order Paid") is stored as "5", "Order Completed", which also frees a dine-in table.
     */
    var orderCompleteAuto:Boolean = false
    /**
     * Gate for the TIPS option; switched off together with discountEnabled for order_item splits
     * and likewise never turned back on here.
     */
    private var gratuityEnabled = true
    var item = 0
    /**
     * Whether items may be added or changed. Each reload sets it false for a person split and
     * otherwise to whether the order is not yet reported paid; a newly shown or converted order
     * sets it true. addOrDeleteItemReceiver drops item changes while it is false.
     */
    private var canEditOrder = false
    /**
     * Set when an existing order is converted to delivery or collection. changeTableStatus then
     * still runs for the order that is no longer dine-in and leaves its old table vacant.
     */
    var isConvertOrder = false
    /**
     * False for an order opened with status "5" or "10"; such an order is never handed to the
     * uploader service, neither on back nor on stop.
     */
    private var needToUpload = true
    private lateinit var rbTakeaway: RadioButton
    private lateinit var rbDelivery: RadioButton
    private lateinit var rbDineIn: RadioButton
    /**
     * Category or sub-category whose products the grid currently shows.
     */
    private var saveSelectedCategory: Category? = null
    /**
     * Read after a load with redirect: the value "pay_bill" makes the load call openPayBillScreen.
     */
    var destination: String? = null
    /**
     * Customer distance in miles, from a postcode lookup or the selected customer's stored value.
     * It is saved into the customer as formatted text when an order is created, converted or its
     * customer edited.
     */
    var distance:Float = 0f
    var tvRemainningAmount: TextView? = null

    private var tvCartTotalSplitDialog: TextView? = null

    /**
     * True for delivery orders. While set, every reload overwrites the order's delivery_charge
     * with deliveryCharge, so the in-memory value wins over the stored one.
     */
    var shouldFetchDeliveryCharge = false
    var customerAutoSuggestAdapter : CustomerAutoSuggestAdapter? = null
    /**
     * Last postcode lookup result; its dependent_locality becomes the customer's state when the
     * customer is saved.
     */
    var searchedPostcode: Postcode? = null
    /**
     * Split group the checkout works on. Null means the whole order or, with the not-split button
     * active, the unsplit items. Payments, item moves between groups and split printing all read
     * it, and closing the checkout or split dialog clears it.
     */
    var selectedSplit: OrderSplit? = null
    var splitByPersonPrint: Boolean = false
    /**
     * Voucher state from the last reload. The REDEEM VOUCHER option is offered only while no
     * voucher payment exists, and once one does, setCartValues takes voucherPaymentDoneAmount off
     * the shown grand total.
     */
    private var voucherPaymentsEnabled = false
    var voucherPaymentDone = true
    var voucherPaymentDoneAmount = 0f

    // Minimum time in milliseconds between two accepted clicks
    val MIN_CLICK_INTERVAL: Long = 1500

    /**
     * Time of the last accepted tap from SystemClock.elapsedRealtime. Product taps on an
     * order-less screen and cart row edits share it, so a tap on either within MIN_CLICK_INTERVAL
     * of the other is ignored.
     */
    var lastClickTime: Long = 0
    /**
     * Set once uploadOrder starts the uploader; onStop then no longer starts one.
     */
    private var isUploadStarted = false
   /**
    * Receipt footer texts read from settings; footerHeading comes from the footer setting of the
    * order's type, picked in loadSettings.
    */
   var footerHeading: String? = null
   var footerA: String? = null
   var footerB: String? = null

    /**
     * Order type the menu follows; its id picks the product queries in fetchProductList and is
     * passed to calculatedProductPrice for each product's price.
     */
    var orderTypeModel: OrderType? = null
    /**
     * Last order loaded with its items, payments and splits by the redirecting reload, kept as a
     * field so every step of that reload reads the same relation.
     */
    private var orderWithItems: OrderWithItems? = null
    lateinit var categoryPagerAdapterDuplicate : CategoryPagerAdapter

    var ticketHeaderSetting: SiteSetting? = null

    /**
     * Receipt header alignment from ticket_header_type: 0 by default, 1 for "center", 2 for
     * "right".
     */
    var headerAlignment: Int = 0
    /**
     * Top-level categories of the current order type, with disabled children removed; setListener
     * shows the pager indicator only when there are more than 12.
     */
    var filteredItems: ArrayList<Category> = arrayListOf()
    /**
     * Products the menu grid shows; fetchProductList replaces this reference with the open
     * category's product list.
     */
    var filteredProductItems: ArrayList<Product> = arrayListOf()

    private var selectedCustomer: Customer? = null
    lateinit var selectedBusiness: Business
    var myApp: MyApp = MyApp.ourInstance
   var rbNotSplittedItem: RadioButton? = null

    @SuppressLint("StaticFieldLeak")
    private var groupPagerAdapter: CategoryPagerAdapter? = null
    /**
     * All categories from myApp, used as the menu only when no order type is set.
     */
    val categories: ArrayList<Category> = arrayListOf()
    private val subCategories: ArrayList<Category> = arrayListOf()
    /**
     * Rows shown in the split-evenly guest list, one per guest with that guest's share of the
     * subtotal.
     */
    private val selectedGuestList: ArrayList<OrderCharges> = arrayListOf()
    /**
     * products holds the open category's products; allProducts holds every product of the order
     * type and is what the search dialog searches.
     */
    private var products: ArrayList<Product> = arrayListOf()
    private var allProducts: ArrayList<Product> = arrayListOf()
    /**
     * Unsplit items and the selected group's items, shown side by side in the split-by-item
     * dialog; the reloads clear and refill both.
     */
    var nonSplitOrderItems: ArrayList<OrderItem> = arrayListOf()
    var splitOrderItems: ArrayList<OrderItem> = arrayListOf()
    private val orderOptionsMenu: ArrayList<CustomMenuItem> = arrayListOf()
    /**
     * Everything the cart list shows, in display order: OrderItem rows and, for an order_item
     * split, OrderSplit headers each followed by their items. The reload methods clear and refill
     * it, and the checkout adapter holds this same list.
     */
    val objects: ArrayList<Any> = arrayListOf()
    private val menuObjects: ArrayList<Any> = arrayListOf()
    private val cartMenuObjects: ArrayList<Any> = arrayListOf()
    /**
     * Local id of the split just paid, kept for createSplitPrint; -1 when no split was selected
     * during the payment.
     */
    var _order_split_id_after_payment: Int = -1
    /**
     * View id of the order type button whose change was already confirmed, or -1, so a second tap
     * on that button does not ask again.
     */
    private var lastCheckedButton:Int= -1

    /**
     * Local database id of the order; -1 until an order is loaded or created. Every DAO call for
     * items, payments and splits uses it.
     */
    var _order_id = -1
    /**
     * Server id of the order as text; empty for a new order.
     */
    private var order_id: String = ""
    /**
     * unique_id of the selected split as last seen by a reload, empty when none is selected.
     */
    var unique_id: String = ""
    /**
     * Items not in any split, filled by the reloads in the reverse of the order the database
     * returned them.
     */
    private val orderItems: ArrayList<OrderItem> = arrayListOf()
    /**
     * Split groups shown in the checkout and split dialogs, including placeholder groups with ids
     * of 0 or less that are not stored yet.
     */
    private val orderSplits: ArrayList<OrderSplit> = arrayListOf()
    private val orderActionMenu: ArrayList<CheckoutMenuItem> = arrayListOf()
    val paymentMethods: ArrayList<PaymentMethod> = arrayListOf()
    /**
     * Payment methods the checkout dialog offers; its first entry is preselected.
     */
    val paymentObjects: ArrayList<Any> = arrayListOf()
    /**
     * Charge rows shown in the checkout and split dialogs and passed as JSON to the discount
     * dialog.
     */
    val orderCharges: ArrayList<OrderCharges> = arrayListOf()
    var printers: ArrayList<Printer> = arrayListOf()
    /**
     * Cancel and delete buttons built by initOrderBottombar from the user's permissions.
     */
    private val orderButtons = ArrayList<OrderButton>()
    /**
     * Payment title and payment type settings keyed by setting name; a key whose setting is
     * missing gets no entry at all.
     */
    val settingsMap = HashMap<String, String>()

    /**
     * Customers from the local database behind the name suggestions; a tapped suggestion is
     * matched back to this list with indexOf.
     */
    val customers: ArrayList<Customer> = arrayListOf()
    var printStructure: PrintStructure? = null

    /**
     * Default printer from preferences. Every print path needs it and its printer_model_name,
     * otherwise a "No printer model found" toast is shown instead of printing.
     */
    var defaultPrinter: Printer? = null
    var forceFullyDefaultPrinter: Printer? = null

   var groupSplit: Group? = null
    private lateinit var groupDelivery: Group
    var addSplitGroupAdapter: SplitGroupAdapter? = null
    private var prepLocationList = ArrayList<PrepLocation>()


    /**
     * Table statuses looked up by name through myApp.findStatus when the activity object is built,
     * before onCreate; table updates dereference them with !!, so each name must exist by then.
     */
    var vacantStatus: TableStatus? = myApp.findStatus("Vacant")
    var mergedStatus: TableStatus? = myApp.findStatus("Merged")

    var takingOrderStatus: TableStatus? = myApp.findStatus("Taking Order")
    var orderTakenStatus: TableStatus? = myApp.findStatus("Order Taken")
    var servedStatus: TableStatus? = myApp.findStatus("Served")
    var servedPaidStatus: TableStatus? = myApp.findStatus("Served and paid")
    var nonsplitOrderItemsAdapter: SplitOrderItemsAdapter? = null
   var splitGroupAdapter: SplitGroupAdapter? = null
    var listPrintStructure: List<PrintStyle>? = null
    lateinit  var txtCartGrandTotalValue : TextView
    var tvSplitGroupTotal: TextView? = null
    var tvSplitGroupTotalValue: TextView? = null
    /**
     * When true, leaving the screen updates the order's table through changeTableStatus.
     */
    var callChangeTableStatus = true
    var dateTimeModeInPrint: String? = null
    var splitOrderItemsAdapter: SplitOrderItemsAdapter? = null
    var buzzerSetting: SiteSetting? = null
    /**
     * True when an order_item split still has items outside any group; openPayBillScreen then does
     * not mark the screen as left.
     */
    private var shouldOpenSplitScreen = false
    var orderType: String? = null
    /**
     * Whether the split dialog is in split-by-item mode. Switching modes reloads the groups, and
     * AddItemToSplitAsync stores "order_item" or "person" as the split type from it.
     */
    private var  splitByItem = true

    /**
     * Payment flow in progress; set by initPayment, cleared in its result callback, and given
     * permission results while set.
     */
    var orderPaymentManage: OrderPaymentManage? = null
    lateinit var productsAdapter: ProductsAdapter
    var searchProductsAdapter: ProductsAdapter? = null
    lateinit var subCategoryAdapter: SubCategoryAdapter
    lateinit var progressBarDialog: AlertDialog
   lateinit var myPreferences: MyPreferences
 private var footerOrderTypeSetting: SiteSetting? = null
    var paymentAdapter: PaymentMethodSelectionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_order)
        // getArguments binds the views, reads the intent and then calls initViews, so all setup
        // runs from this one call after the layout is set.
        getArguments()
    }

    /**
     * Sets up the printers, reads the order passed in through the intent
     * and preselects its order type, then binds the views.
     */
    private fun getArguments() {
        // Printer helpers are created before anything else so clearPrinterVariable can release
        // them in onDestroy with !!.
        zoneRichPrinter = ZoneRichPrinter(this)
        cs20PrintHelper = CS20PrintHelper()
        sunmiPrinter = SunmiPrinter(this)

        myPreferences = myApp.myPreferences

        // getDefaultPrinter(false) gives the printer every print path checks; the forced default
        // is read separately.
        defaultPrinter=myPreferences.getDefaultPrinter(false)
        forceFullyDefaultPrinter=myPreferences.getDefaultPrinter(true)

        // Starts with an empty shared item list so no items of an earlier order remain in myApp.
        myApp.setOrderItems(arrayListOf())
        // Views must be bound before the order type buttons below are checked.
        findViews()
        if (intent.hasExtra("order_object")) {
            val json = intent.getStringExtra("order_object")
            // The order is a JSON copy from the caller; from here on the reloads use the database
            // row found through its _id.
            order = Gson().fromJson(json, Order::class.java)
            // Orders with status 5 or 10 are not uploaded again
            if (order != null && !Validators.isNullOrEmpty(order?.order_status_id)) {
                if (order?.order_status_id == "5" || order?.order_status_id == "10") {
                    needToUpload = false
                }
            }
            if (order != null) {

                // order_id is the server id as text, and _order_id the local row id, left at -1
                // when the order has none.
                order_id = order?.id.toNonNullString()

                if (order?._id != null)
                    _order_id = order?._id!!


                orderType = order?.order_type_id

                // Waiting and collection orders share the takeaway button, and the other buttons
                // are cleared so only one shows as checked. An order type outside the four leaves
                // the buttons and orderTypeModel untouched.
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
            // No order in the intent: the fields start empty, initViews then defaults the type to
            // dine-in, and an order is only created on the first product tap or customer save.
            order = null
            orderType = ""
            _order_id = -1
            order_id = ""
        }
        initViews()

    }

    private fun findViews() {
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

    private fun initViews() {
        // The progress dialog is shown around network calls and dismissed after the order reload
        // or a failed load.
        progressBarDialog = CommonFunctions.customProgressDialog(this@NewOrder)

        printSettings = myPreferences.getPrintSetting()
        appDatabase = myApp.appDatabase
        // selectedBusiness is lateinit and assigned only here; the key choice and payment setup
        // below read it, so a logged-in admin with a selected business is a precondition of this
        // screen.
        if (myPreferences.loggedInAdmin != null) {
            selectedBusiness = myPreferences.loggedInAdmin!!.selected_business!!
            selectedBusiness.printers?.let {
                printers = it
            }
        }


        // A business with an s_account_id uses the fixed publishable key; any other business uses its
        // own live one. The secret key stays with the server.
        if (!Validators.isNullOrEmpty(selectedBusiness.s_account_id) &&
            !Validators.isNullOrEmpty("YOUR_STRIPE_PUBLISHABLE_KEY")
        ) {
            stripe_public_key = "YOUR_STRIPE_PUBLISHABLE_KEY"
        } else {
            stripe_public_key = selectedBusiness.stripe_public_key_live
        }

        // Without a type the screen behaves as dine-in, so its categories and prices are the
        // dine-in ones.
        if (toNonNullString(orderType) == "") {
            orderType = DINE_IN
            orderTypeModel = OrderType(DINE_IN, "Dine In")
        }

        // A sub-category tap shows its products, with its name in the heading as "Items - <name>".
        subCategoryAdapter = SubCategoryAdapter(ArrayList()) { position, data ->
            saveSelectedCategory = data as Category
            tvSelectedItem.text = "Items - ${saveSelectedCategory?.name}"
            fetchProductList(toNonNullString(saveSelectedCategory?.id))

        }
        // The category pickers behave alike: a pick updates the heading and the sub-categories
        // and reloads products for that category id.
        categoryPagerAdapter =
            CategoryPagerAdapter(this@NewOrder, object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    selectedCatgory(data as Category)
                }
            })

        categoryPagerAdapterDuplicate =
            CategoryPagerAdapter(this@NewOrder, object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    selectedCatgory(data as Category)
                }
            })

        viewPager?.adapter = categoryPagerAdapter
        vpCat?.adapter = categoryPagerAdapterDuplicate

        // Taps on a product start adding it; minus taps remove one unit on the IO dispatcher
        // because that path reads and writes the database directly.
        productsAdapter = ProductsAdapter(filteredProductItems, { position, data ->
            onProductItemClicked(data as Product)
        }, { position, data ->

            // Runs off the main thread since it works on the database
            lifecycleScope.launch(Dispatchers.IO) {
                onItemClickedMinus(data as Product, position)
            }
        })



        // Products are shown three per row.
        val gridLayoutManager = GridLayoutManager(this@NewOrder, 3)
        rvProduct?.layoutManager = gridLayoutManager
        rvProduct?.adapter = productsAdapter
        rvSubCategories?.adapter = subCategoryAdapter

        // With automatic delivery charge the order is loaded only after the charge arrives, so
        // totals include it; until it arrives the stored charge stands.
        deliveryChargeTypeOption = myApp.findSetting("delivery_charge_type_option")
        // For a null order the safe call yields null and equals returns false, so nothing is
        // fetched. When it is true the order is non-null, which keeps the !! below from throwing.
        shouldFetchDeliveryCharge = order?.order_type_id.equals(DELIVERY, true)
        if (shouldFetchDeliveryCharge) deliveryCharge = order!!.delivery_charge
        if (shouldFetchDeliveryCharge && deliveryChargeTypeOption?.value.equals(
                "auto",
                false
            )
        ) {
            // The callback returns null only because fetchDeliveryCharge takes a Callable<Void>.
            fetchDeliveryCharge {
                fetchOffline(true)
                null
            }
        } else if (order != null) {
            shouldFetchDeliveryCharge = order!!.order_type_id.equals(DELIVERY, true)
            Log.e("Abc", "" + shouldFetchDeliveryCharge)
            if (shouldFetchDeliveryCharge) {
                deliveryCharge = order!!.delivery_charge
            }
            fetchOffline(true)

        }

        // Settings load before the listeners and lists that depend on them, such as the lookup
        // button's visibility and the per-type pay bill action.
        loadSettings()
        setListener()
        fetchCategoryList()
        initOrderSidebar()

        setUpPaymentMethods()


    }

    /**
     * Removes one unit of a product from the order; runs on the IO dispatcher from the product
     * grid's minus button. It works on the first of the order's rows for that product: with more
     * than one unit it lowers the quantity and saves through editProduct with
     * "quantity_modified_minus". With one unit left the row is deleted, unless the order has
     * payments, the row's group has payments, or the order cannot take changes (person split or
     * status "5"), in which case the order is just reloaded.
     */
    fun onItemClickedMinus(product: Product,position: Int) {

        var orderItem = appDatabase.orderItemDao().getListOfItemsByProductId(_order_id, product.id)
        if (!orderItem.isNullOrEmpty()) {

            orderItem[0].shouldEdit = true
            if (orderItem[0].shouldEdit) {
                if (orderItem[0].quantity > 1) {
                    orderItem[0].quantity -= 1
                    editProduct(position, "quantity_modified_minus", orderItem[0])
                } else {

                    // Computed before the payment checks, which run first, so a paid order always
                    // gets its toast even when it also could not take changes.
                    val isReturn = isValidToPlaceOrder().not()
                    if (order!!.total_paid > 0f) {
                        runOnUiThread { showCustomToast(this@NewOrder, "Cannot change in paid order") }
                        return
                    }

                    if (orderItem[0]._order_split_id > 0 && (selectedSplit?.paid_amount ?: 0f) > 0) {
                        runOnUiThread { showCustomToast(this@NewOrder, "Cannot change in paid split group") }
                        return
                    }
                    if (isReturn) {
                        fetchOrderOfflineRxJava()
                        return
                    }
                    // The row leaves the cart list at once, before the database delete, and a
                    // group's total is recomputed when the row belonged to one.
                    val index = objects.indexOf(orderItem[0])
                    if (index != -1) {
                        objects.removeAt(index)
                    }
                    appDatabase.orderItemDao().delete(orderItem[0])
                    if (orderItem[0]._order_split_id > 0) {
                        appDatabase.orderSplitDao().updateTotalAmount(
                            orderItem[0]._order_id,
                            orderItem[0]._order_split_id
                        )
                    }
                    // Recalculates the order's totals and reloads the screen after the deletion.
                    uploadOrderAsyncTaskRxJava(orderItem[0])
                }

            }

        }

    }

    /**
     * Turns the customer name box into a suggestion field: suggestions start after three typed
     * characters, and a picked suggestion is matched back into customers to fill the whole form
     * without hiding the keyboard.
     */
    private fun setAdapterForSearchName() {
        etFirstName!!.apply {
            setOnItemClickListener { adapterView, view, i, l ->
                try {
                    val indext = customers.indexOf(adapterView.getItemAtPosition(i))
                    if (indext != -1) {
                        selectedCustomer = customers[indext]
                        displayCustomerDetails(false)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            setThreshold(3)
            // Suggestions come from all stored customers, loaded on the IO dispatcher.
            fetchCustomerList(this@apply)
        }


    }

    /**
     * Releases both printer helpers and clears their references; it expects both to exist, as
     * getArguments creates them.
     */
    private fun clearPrinterVariable() {
        sunmiPrinter!!.unBindService(this)
        sunmiPrinter!!.setPrintBlockBill(null)
        sunmiPrinter = null;
        zoneRichPrinter!!.apply {
            printBlockBill = null
            activity = null
            zonerich = null
        }
        zoneRichPrinter = null

    }

    override fun onDestroy() {
        super.onDestroy()
        clearPrinterVariable()
    }

    /**
     * Copies selectedCustomer into the form fields, putting each cursor at the end of its text,
     * and takes the customer's stored distance. Nothing happens without a selected customer.
     */
    private fun displayCustomerDetails(isRemoveFocus: Boolean) {
        if (selectedCustomer == null) return

        try {
            etFirstName!!.setText(selectedCustomer!!.name)
            etFirstName!!.setSelection(etFirstName!!.text.toString().length)

            etMobile.setText(selectedCustomer!!.mobile)
            etMobile.setSelection(etMobile.text.toString().length)

            etPostcode.setText(selectedCustomer!!.postcode)
            etPostcode.setSelection(etPostcode.text.toString().length)

            etStreet.setText(selectedCustomer!!.street)
            etStreet.setSelection(etStreet.text.toString().length)

            etHouseNo.setText(selectedCustomer!!.house_no)
            etHouseNo.setSelection(etHouseNo.text.toString().length)
            // Distance text such as "2.5" becomes 2.5 and shows as "2.5 Miles Away", visible only
            // for delivery. Text that is not a number throws NumberFormatException, which ends the
            // method and skips the steps below.
            if (!Validators.isNullOrEmpty(selectedCustomer!!.distance)) {
                distance = selectedCustomer!!.distance!!.toFloat()
                if (orderType.equals(DELIVERY, ignoreCase = true)) {
                    tvDistance.visibility = View.VISIBLE
                }
                tvDistance.text = "$distance Miles Away"
            } else {
                distance = 0f
                tvDistance.visibility = View.GONE
            }
            // Store a customer that has a remote id but no local row yet
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    if (selectedCustomer!!._id == 0 && !Validators.isNullOrEmpty(selectedCustomer!!.id)) {
                        selectedCustomer!!._id =
                            appDatabase.customerDao().insert(selectedCustomer).toInt()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Focus and keyboard are dropped only when the caller asks.
            if (isRemoveFocus) {
                CommonFunctions.hideKeyboard(this@NewOrder, etFirstName)
                etFirstName!!.clearFocus()
                LogUtils.e("Clear focus")
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces customers with all stored customers off the main thread, then gives the list to
     * applyCustomerList on the main thread for the given name box. A null result keeps the old
     * list and skips applyCustomerList.
     */
    private fun fetchCustomerList(etFirstName: MaterialAutoCompleteTextView?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val customerList = appDatabase.customerDao().list()
            customerList?.let {
                customers.clear()
                customers.addAll(it)
                withContext(Dispatchers.Main) {
                    applyCustomerList(this@NewOrder, etFirstName!!)
                }
            }
        }
    }

    /**
     * Reads every site setting this screen uses through myApp.findSetting into fields and flags.
     * One try block wraps it all, so an exception stops the remaining settings from loading. It
     * runs again in showOrderOnMainThread once an order exists; flags such as
     * serviceChargeEnabled, printTotalInPrint and orderCompleteAuto are only ever switched one way
     * here, so a second run never clears them.
     */
    private fun loadSettings() {
        try {
            auto_delivery_time_slot = myApp.findSetting("auto_delivery_time_slot")

            partialPaymentPrint = myApp.findSetting("partial_payment_print")
            gratuityMainSetting = myApp.findSetting("gratuity")
            addonThemeSetting = myApp.findSetting("addon_theme")

            printAllMainSetting = myApp.findSetting("is_printall")
            printBillMainSetting = myApp.findSetting("is_printbill")
            buzzerSetting = myApp.findSetting("open_cash_drawer_after_send_to_kitchen")
            sendOrderMainSetting = myApp.findSetting("is_sendorder")
            sendOrderUpdateMainSetting = myApp.findSetting("is_sendorderupdate")
            sendDupOrderMainSetting = myApp.findSetting("is_sendduplicateorder")
            sendDupOrderUpdateMainSetting = myApp.findSetting("is_sendduplicateorderupdate")

            lookupSetting = myApp.findSetting("postcode_lookup_visible")

            sendOrderActionSetting = myApp.findSetting("send_order_action")

            // Case-insensitive "yes" shows the postcode lookup button; any other value, or no
            // setting, hides it.
            if (lookupSetting != null && lookupSetting!!.value.equals("yes", true)) {
                tvLookup.visibility = View.VISIBLE
            } else {
                tvLookup.visibility = View.GONE
            }

            // Pay bill action and receipt footer depend on the order type: collection, delivery
            // and waiting have their own keys; dine-in and other types use pay_bill_action, and
            // only dine-in gets footer_dinein. With no order only pay_bill_action is read and no
            // footer is set.
            if (order == null) {
                payBillActionSetting = myApp.findSetting("pay_bill_action")
            } else if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                    COLLECTION
                )
            ) {
                payBillActionSetting = myApp.findSetting("pickup_pay_bill_action")
                footerOrderTypeSetting = myApp.findSetting("footer_takeaway")
            } else if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                    DELIVERY
                )
            ) {
                payBillActionSetting = myApp.findSetting("delivery_pay_bill_action")
                footerOrderTypeSetting = myApp.findSetting("footer_delivery")
            } else if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                    WAITING
                )
            ) {
                payBillActionSetting = myApp.findSetting("waiting_pay_bill_action")
                footerOrderTypeSetting = myApp.findSetting("footer_waiting")
            } else {
                payBillActionSetting = myApp.findSetting("pay_bill_action")
                if (!Validators.isNullOrEmpty(order!!.order_type_id) && order!!.order_type_id.equals(
                        DINE_IN
                    )
                ) {
                    footerOrderTypeSetting = myApp.findSetting("footer_dinein")
                }
            }

            payBillActionModeSetting = myApp.findSetting("pay_bill_action_type")

            val totalVisibilitySetting = myApp.findSetting("kitchen_total_visible")

            val footerASetting = myApp.findSetting("footer_a")

            val footerBSetting = myApp.findSetting("footer_b")

            val orderDateTimeSetting = myApp.findSetting("date_time_in_receipt_printing")

            tableOrOrderIdSetting = myApp.findSetting("use_table_number_or_order_number")

            val serviceChargeEnableSetting = myApp.findSetting("is_service_charge")

            serviceChargeSetting = myApp.findSetting("service_charge")

            val serviceChargeOptionSetting = myApp.findSetting("service_charge_type_option")

            serviceChargeTypeSetting = myApp.findSetting("service_charge_type")

            deliveryChargeTypeOption = myApp.findSetting("delivery_charge_type_option")

            displayDiscount = myApp.findSetting("display_discount_setting")

            val ticketHeaderTypeSetting = myApp.findSetting("ticket_header_type")
            // Two separate checks, so a value other than "right" or "center" keeps headerAlignment
            // at its previous value, 0 at first.
            if (ticketHeaderTypeSetting != null && ticketHeaderTypeSetting.value.equals(
                    "right"
                )
            ) {
                headerAlignment = 2
            }
            if (ticketHeaderTypeSetting != null && ticketHeaderTypeSetting.value.equals(
                    "center"
                )
            ) {
                headerAlignment = 1
            }

            ticketHeaderSetting = myApp.findSetting("ticket_header")

            // Enabled by "true" or "1" in any case. serviceChargeVisible stays set for the life of
            // the screen, while serviceChargeEnabled may be narrowed later by order type.
            if (serviceChargeEnableSetting != null && (serviceChargeEnableSetting.value.equals(
                    "true", true
                ) || serviceChargeEnableSetting.value.equals("1", true))
            ) {
                serviceChargeEnabled = true
                serviceChargeVisible = true
            }

            // Manual mode only matters when the charge is enabled; otherwise auto mode stays set
            // but no charge is computed.
            if (serviceChargeEnabled && serviceChargeOptionSetting != null && serviceChargeOptionSetting.value.equals(
                    "manual", true
                )
            ) {
                serviceChargeAutoMode = false
            }

            val paidPaymentSetting = myApp.findSetting("paid_payment_title")

            val unpaidPaymentSetting = myApp.findSetting("unpaid_payment_title")

            val partialPaymentSetting = myApp.findSetting("partial_payment_title")

            val cardPaymentSetting = myApp.findSetting("card_payment_type")

            val cashPaymentSetting = myApp.findSetting("cash_payment_type")


            // Each title and payment type is copied as text only when its setting exists, so a
            // missing key leaves no entry in settingsMap.
            if (paidPaymentSetting != null) {
                settingsMap["paid_payment_title"] =
                    toNonNullString(paidPaymentSetting.value)
            }

            if (unpaidPaymentSetting != null) {
                settingsMap["unpaid_payment_title"] =
                    toNonNullString(unpaidPaymentSetting.value)
            }

            if (partialPaymentSetting != null) {
                settingsMap["partial_payment_title"] =
                    toNonNullString(partialPaymentSetting.value)
            }

            if (cardPaymentSetting != null) {
                settingsMap["card_payment_type"] =
                    toNonNullString(cardPaymentSetting.value)
            }

            if (cashPaymentSetting != null) {
                settingsMap["cash_payment_type"] =
                    toNonNullString(cashPaymentSetting.value)
            }

            if (footerASetting != null) {
                footerA = footerASetting.value
            }

            if (footerBSetting != null) {
                footerB = footerBSetting.value
            }

            if (footerOrderTypeSetting != null) {
                footerHeading = footerOrderTypeSetting!!.value
            }

            if (orderDateTimeSetting != null) {
                dateTimeModeInPrint = orderDateTimeSetting.value
            }

            if (totalVisibilitySetting != null && (
                        totalVisibilitySetting.value.equals(
                            "no", true
                        ) || totalVisibilitySetting.value.equals(
                            "false", true
                        ) || totalVisibilitySetting.value.equals("0", false)
                        )
            ) {
                printTotalInPrint = false
            }


            val orderCompleteMode = myApp.findSetting("order_complete_mode")

            // Automatic completion is on for "auto", "1" or "yes"; an empty value leaves it off.
            if (orderCompleteMode != null && !Validators.isNullOrEmpty(orderCompleteMode.value) && (orderCompleteMode.value.equals(
                    "auto", true
                ) || orderCompleteMode.value.equals(
                    "1", false
                ) || orderCompleteMode.value.equals("yes", true))
            ) {
                orderCompleteAuto = true
            }

            // The lookup checks the postcode box first; with text it shows the progress dialog and
            // passes the answer to PostcodeLoadedHandler.
            tvLookup.setOnClickListener(View.OnClickListener {

                disableForOneSecond(it)

                if (Validators.isNullOrEmpty(etPostcode.text.toString())) {
                    etPostcode.error = "Please enter postcode"
                    etPostcode.requestFocus()
                    return@OnClickListener
                }

                progressBarDialog?.show()

                searchPostcode(
                    etPostcode.text.toString(),
                    PostcodeLoadedHandler(this@NewOrder)
                )
            })

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no order yet, a product tap opens table selection, and the tapped product is added once
     * the new dine-in order is shown. A null table choice does nothing.
     */
    private fun onProductItemClicked(product: Product) {

        try {

            if (order == null ) {
                // Repeated taps while the table dialog opens are ignored: with the 1500 ms
                // interval, taps at 10,000 ms and 11,000 ms of uptime let only the first through.
                val currentTime: Long = SystemClock.elapsedRealtime()
                if (currentTime - lastClickTime <= MIN_CLICK_INTERVAL) {
                    return
                }
                lastClickTime = currentTime

                try {
                    openTableSelectionDialog(myApp, lifecycleScope, true, this) { table ->
                        if (table != null) {
                            // Once the new order is shown, the same product tap runs again and now
                            // takes the branch below, which adds the product.
                            createOrderOffline(true, table) { onProductItemClicked(product) }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return
            }

            // A new row for one unit: price is the product's selected_price for the order type,
            // sub_total is quantity times price, and total adds the row's addon and ingredient
            // prices. For example a selected_price of 4.50 gives a sub_total of 4.50.
            val orderItem = OrderItem()
            orderItem._order_id = _order_id
            orderItem.order_id = order_id
            orderItem.product_name = product.name
            orderItem.product_short_name = product.short_name
            orderItem.product_id = product.id
            orderItem.quantity = 1
            orderItem.price = product.selected_price
            orderItem.sub_total =
                orderItem.quantity * orderItem.price
            orderItem.total =
                orderItem.sub_total + orderItem.addons_price + orderItem.ingredients_price

            val preferences = this.myPreferences
            val loggedInUser = preferences.loggedInUser

            // The logged-in user is recorded as the row's updater.
            orderItem.updater_id = loggedInUser?.id
            openProductEdit(product, orderItem)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the addon and ingredient editor instead of adding directly when the product asks for
     * it and the user may: auto_addon with at least one addon and the addons permission, or
     * auto_modify with ingredients and the modify permission. Any other product goes straight to
     * addOrDeleteItemReceiver.
     */
    private fun openProductEdit(product: Product, orderItemT: OrderItem) {
        try {

            if (product.auto_addon && product.total_addons > 0 && MyApp.userPermission != null && MyApp.userPermission!!.addons!!.actions.list) {
                openEditProductDialog(orderItemT)
                return
            }
            if (product.auto_modify && MyApp.userPermission != null && MyApp.userPermission!!.modify!!.actions.list && product.product_ingredients.isNotEmpty()) {
                openEditProductDialog(orderItemT)
                return
            }

            addOrDeleteItemReceiver(orderItemT)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Saves a new or edited item on the IO dispatcher, but only for an order that can take changes
     * (not a person split, not status "5") and while canEditOrder holds. Called with null it only
     * runs those checks and saves nothing.
     */
    private fun addOrDeleteItemReceiver(orderItem: OrderItem? = null) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (this@NewOrder.order != null && !this@NewOrder.isValidToPlaceOrder()) {
                return@launch
            }

            if (!canEditOrder) {
                return@launch
            }
            if (orderItem != null) {

                val order1 = this@NewOrder.order!!

                // Clearing the action id means the next reload sees no order action and, for an
                // unpaid order, sets status "1", "Taking Order", so added items read as not yet
                // sent.
                order1.order_action_id = null

                // UpdateOrderAfterItemChange carries on once the item is stored.
                this@NewOrder.addOrUpdateOrderItemAsync(orderItem, UpdateOrderAfterItemChange(this@NewOrder))

            }
        }
    }

    /**
     * Recalculates and stores the order's money fields on the IO dispatcher, then runs nextMethod
     * on the main thread. The subtotal is summed from the stored items, service charge and the
     * automatic discount are recomputed, the cart amounts are copied into the order, and total is
     * sub_total + gratuity + service charge + delivery charge - discount; 50 + 0 + 5 + 2 - 3 gives
     * 54. Only NumberFormatException is caught, from a service charge value that is not a number;
     * then nothing is stored and nextMethod does not run.
     */
    fun updateOrderAsyncTask(nextMethod: () -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                order!!.sub_total = myApp.appDatabase.orderDao().getItemSubTotal(order!!._id)
                LogUtils.e("ORDER::", "Order Sub Total::${order!!.sub_total}")

                cartSubTotal = order!!.sub_total

                LogUtils.e("ORDER::", "Cart Sub Total::${cartSubTotal}")
                if (serviceChargeEnabled) {
                    if (serviceChargeAutoMode) {
                        // Auto mode only: with a percentage type a rate of 12.5 on a subtotal of
                        // 80 gives 10, and a rate of 0 or less gives 0. A flat type keeps the
                        // setting value itself as the charge.
                        var tempServiceCharge = serviceChargeSetting!!.value!!.toFloat()
                        if (!serviceChargeTypeSetting!!.value.equals("flat", true)) {
                            if (tempServiceCharge > 0) {

                                tempServiceCharge = cartSubTotal * tempServiceCharge / 100
                            } else {
                                tempServiceCharge = 0F
                            }
                        }
                        cartServiceCharge = tempServiceCharge
                    }
                }

                if (discountEnabled) {
                    // Discount rules are matched on the current day and the order type id, each
                    // wrapped in % for pattern matching, on the subtotal and on today's date; the
                    // first rule returned wins.
                    var discountData = appDatabase.discountDao().eligibleDiscounts(
                        "%${myApp.current_day}%",
                        "%${order!!.order_type_id}%",
                        order!!.sub_total,
                        CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"),
                        CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd")
                    )

                    if (discountData.size > 0) {
                        val discountData = discountData[0]
                        autoDiscountApplied = false
                        if (!Validators.isNullOrEmpty(discountData?.discount_type) && discountData?.discount_type.equals(
                                "flat",
                                true
                            )
                        ) {
                            // A flat rule gives its amount and a percentage rule subtotal times
                            // rate / 100, so 10 percent of 45 is 4.5; both give 0 on an empty
                            // subtotal. Any other discount_type leaves cartDiscount as it was with
                            // autoDiscountApplied false.
                            cartDiscount =
                                if (cartSubTotal > 0) discountData!!.discount else 0f
                            autoDiscountApplied = true
                        }
                        if (!Validators.isNullOrEmpty(discountData?.discount_type) && discountData?.discount_type.equals(
                                "percentage",
                                true
                            )
                        ) {
                            cartDiscount =
                                if (cartSubTotal > 0) cartSubTotal * discountData!!.discount / 100f else 0F
                            autoDiscountApplied = true
                        }
                    } else {
                        // No rule matches: only a discount that was applied automatically is
                        // removed.
                        if (autoDiscountApplied) {
                            cartDiscount = 0f
                        }
                    }
                }

                //delivery charge
                order!!.delivery_charge = deliveryCharge

                //gratuity
                order!!.gratuity = cartGratuity

                //discount
                order!!.discount = cartDiscount

                //service charge
                order!!.service_charge = cartServiceCharge

                cartGrandTotal =
                    (cartSubTotal + cartGratuity + cartServiceCharge) + order!!.delivery_charge - cartDiscount
                order!!.total = cartGrandTotal

                // Orders with status "5" or "10" keep their updated_at.
                if (order!!.order_status_id != "5" && order!!.order_status_id != "10") {
                    order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                        System.currentTimeMillis(),
                        PHP_DATE_TIME_FORMAT_ZULU
                    )
                }

                // Auto completion marks an order reported paid as "5", "Order Completed", before
                // it is stored.
                if (orderCompleteAuto) {
                    if (CommonFunctions.orderPaymentStatus(
                            order!!.total,
                            order!!.total_paid
                        ) == 1
                    ) {
                        //mark order as completed
                        order!!.order_status_id = "5"
                        order!!.order_status = "Order Completed"

                    }
                }

                val orderData = order
                appDatabase.orderDao()
                    .update(orderData)

                //change status of table
                if (order!!.order_type_id == DINE_IN && !Validators.isNullOrEmpty(order!!.table_id)) {
                    // A dine-in order that ends up with status "5" or "10" frees its table: vacant
                    // status, unlocked, last-order fields cleared, and every table merged into it
                    // freed too.
                    if (order!!.order_status_id == "5" || order!!.order_status_id == "10") {
                        var tableViewModel = appDatabase.tableDao()

                        var oldTable =
                            tableViewModel.view(order!!.table_id)
                        oldTable?.status = vacantStatus?.status
                        oldTable?.locked = false
                        oldTable?.last_order_total = 0f
                        oldTable?.last_order_id = null
                        oldTable?._last_order_id = 0
                        oldTable?.last_order_created_at = null
                        oldTable?.table_status_id = vacantStatus?.id
                        appDatabase.tableDao().insert(oldTable)
                        changeMergedTableStatus(oldTable?.id.toNonNullString())
                    }
                }

                //if we change status as deleted simply delete order
                if (order!!.order_status.equals("Order Deleted", true)) {
                    // An order whose status text is "Order Deleted" is removed from the database,
                    // and other screens are told through a local DELETE_ORDER_SUCCESS broadcast.
                    Log.e("Order deleted", "Order deleted ${order!!._id}")
                    appDatabase.orderDao().delete(order)
                    myApp.isFromDeleteOrder = true
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcast(Intent(DELETE_ORDER_SUCCESS))
                }

                withContext(Dispatchers.Main) {
                    nextMethod()
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reloads the order from the database and refreshes the whole screen; redirect true also locks
     * the table and may run the pay bill step.
     */
    fun fetchOffline(redirect: Boolean) {
        try {
            fetchOrderOfflineRxJavaRedirect(redirect)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetch order offline rx java redirect.
     *
     * @param redirect the redirect
     */
    private fun fetchOrderOfflineRxJavaRedirect(redirect: Boolean) {
        try {
            // The callable runs on Schedulers.io and always emits true. Its catch handles only
            // NumberFormatException, so any other exception reaches onError, which closes the
            // progress dialog and shows "Could not load order".
            Observable.fromCallable {
                try {

                    Log.e(" 11 Do in Background", "FetchOrderOfflineAsyncTask")


                    // Loads the order with its items, addons, ingredients, payments and splits
                    // through _order_id.
                    orderWithItems = myApp.appDatabase.orderDao().orderWithItems(_order_id)


                    if (orderWithItems != null && orderWithItems!!.order != null && orderWithItems!!.order!!.order_items != null) {
                        Log.e(" order_itemsd", " " + orderWithItems!!.order!!.order_items?.size)
                    }

                    // No stored order: nothing is recalculated, but onNext still runs with
                    // whatever the order field held.
                    if (orderWithItems == null) {
                        return@fromCallable true
                    }

                    order = orderWithItems!!.order

                    Log.e(" 33 Do in Background", "FetchOrderOfflineAsyncTask")
                    var splitException = false
                    // Split paid amounts are refreshed from payments first; if that query throws,
                    // each split is recomputed and stored one by one further down.
                    if (order!!.split_type != null) {
                        try {
                            appDatabase.orderSplitDao().updatePaidAmount(_order_id)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            splitException = true
                        }

                    }

                    // total_paid is always recomputed from the stored payments rather than taken
                    // from the order row.
                    order!!.total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(_order_id)
                    // The type label is set from the type id; the service charge match below
                    // compares against this label.
                    if (order!!.order_type_id != null && order!!.order_type_id.equals(DINE_IN)) {
                        order!!.order_type = "Dine in"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals(COLLECTION)) {
                        order!!.order_type = "Collection"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals(DELIVERY)) {
                        order!!.order_type = "Delivery"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals(BAR)) {
                        order!!.order_type = "Bar"
                    }
                    if (order!!.order_type_id != null && order!!.order_type_id.equals(WAITING)) {
                        order!!.order_type = "Waiting"
                    }

                    // While shouldFetchDeliveryCharge is set, the in-memory deliveryCharge
                    // replaces the stored one.
                    if (shouldFetchDeliveryCharge) {
                        order!!.delivery_charge = deliveryCharge
                    }

                    Log.e("deliveryCharge", deliveryCharge.toString() + " " + order!!.delivery_charge)

                    // Service charge applies only to order types named in the comma list of
                    // service_charge_order_type, compared without case. With entries "Dine in" and
                    // "Delivery" and a delivery order, the first entry clears the flag, the second
                    // sets it and the loop stops; an empty list leaves the flag as it was.
                    if (serviceChargeVisible) {
                        val orderTypesForServiceCharge = myApp.findSetting("service_charge_order_type")
                        if (orderTypesForServiceCharge != null) {
                            val orderTypes = Links.splitCommaList(orderTypesForServiceCharge.value)
                            val listSize = orderTypes.size
                            for (i in 0 until listSize) {
                                if (order!!.order_type.equals(orderTypes[i], ignoreCase = true)) {
                                    serviceChargeEnabled = true
                                    break
                                } else {
                                    serviceChargeEnabled = false
                                }
                            }
                        }
                    }


                    // A table id with no stored table makes !! throw, which ends the load in
                    // onError.
                    if (!Validators.isNullOrEmpty(order!!.table_id)) {
                        order!!.table_number = appDatabase.tableDao().view(order!!.table_id)!!.number
                    }

                    order!!.order_payments = orderWithItems!!.orderPayments as ArrayList
                    order!!.order_splits = orderWithItems!!.orderSplits as ArrayList

                    if (splitException) {
                        for (split in order!!.order_splits!!) {
                            split.paid_amount = appDatabase.orderPaymentDao().getSplitTotalPaidAmount(_order_id, split._id)
                            appDatabase.orderSplitDao().update(split)
                        }
                    }

                    // order_items is rebuilt with every item, while orderItems keeps only the
                    // unsplit ones for the cart.
                    order!!.order_items = ArrayList()
                    orderItems.clear()


                    val bindedOrderItems = orderWithItems!!.orderItems!!
                    val orderItemsWithSplitId = HashMap<OrderSplit, List<OrderItem>>()


                    for (relation in bindedOrderItems) {

                        val orderItem = relation.orderItem
                        if (relation.orderItemAddons != null && orderItem != null)
                            orderItem.order_item_addons = relation.orderItemAddons as ArrayList

                        if (relation.orderItemIngredients != null && orderItem != null)
                            orderItem.order_item_ingredients = relation.orderItemIngredients as ArrayList

                        if (orderItem != null)
                            order!!.order_items?.add(orderItem)
                        // Rows with split id 0 are unsplit. A split row is keyed by a new
                        // OrderSplit holding only its _id; only rows of the selected split are
                        // gathered, and rows of other splits enter their key with an empty list,
                        // so those splits later show just their header.
                        if (orderItem != null && orderItem._order_split_id == 0) {
                            orderItems.add(orderItem)
                        } else {
                            val split = OrderSplit()
                            split._id = if (orderItem != null) orderItem._order_split_id else 0
                            val orderItemsPerSplit = ArrayList<OrderItem>()
                            unique_id = toNonNullString(selectedSplit?.unique_id)
                            if (selectedSplit != null && split._id == selectedSplit!!._id) {
                                if (orderItemsWithSplitId.containsKey(split)) {
                                    orderItemsPerSplit.addAll(orderItemsWithSplitId[split]!!)
                                }
                                if (orderItem != null) {
                                    orderItemsPerSplit.add(orderItem)
                                }
                            }


                            orderItemsWithSplitId[split] = orderItemsPerSplit
                        }

                    }

                    // Unsplit rows are shown in the reverse of the order the relation returned
                    // them.
                    orderItems.reverse()


                    // For an order_item split the cart lists the unsplit rows first, then each
                    // group header read fresh from the database, marked selected when it is
                    // selectedSplit, followed by that group's gathered rows. Any other order shows
                    // only the unsplit rows.
                    if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals("order_item", ignoreCase = true)) {
                        objects.clear()
                        objects.addAll(orderItems)
                        for ((key, orderSplitItems) in orderItemsWithSplitId) {
                            val split = appDatabase.orderSplitDao().view(key._id)

                            if (selectedSplit != null && split!!._id == selectedSplit!!._id) {
                                split.selected = true
                            }

                            LogUtils.e("ONREFRESH : SPLIT: " + Gson().toJson(split))
                            objects.add(split!!)
                            objects.addAll(orderSplitItems)
                        }
                    } else {
                        objects.clear()
                        objects.addAll(orderItems)
                    }

                    // The customer is found by local id first and by server id when that finds
                    // nothing.
                    order!!.customer = myApp.appDatabase.customerDao().view(order!!._customer_id)
                    if (order!!.customer == null) {
                        order!!.customer = appDatabase.customerDao().view(order!!.customer_id)
                    }


                    // A stored service charge of 0 is recalculated: auto mode computes it, manual
                    // mode keeps the current cartServiceCharge, and a disabled charge becomes 0. A
                    // non-zero stored charge is kept.
                    if (order!!.service_charge == 0f) {
                        Log.e("serviceChargeEnabled", " $serviceChargeEnabled")
                        if (serviceChargeEnabled) {
                            if (serviceChargeAutoMode) {
                                val serviceChargeRate = serviceChargeSetting!!.value!!.toFloat()
                                cartServiceCharge = if (serviceChargeTypeSetting!!.value.equals("flat", ignoreCase = true)) {
                                    serviceChargeRate
                                } else {
                                    if (serviceChargeRate > 0f)
                                        // Uses the order's own subtotal, because cartSubTotal is
                                        // refreshed from the order only further down.
                                        // Example: subtotal 50 and rate 10 give 5.
                                        order!!.sub_total * serviceChargeRate / 100
                                    else
                                        0f
                                }
                            }
                        } else {
                            cartServiceCharge = 0f
                        }
                    } else {
                        cartServiceCharge = order!!.service_charge
                    }


                    // An order_item split carries no service charge, discount or gratuity.
                    if (order!!.split_type != null && order!!.split_type.equals("order_item", ignoreCase = true)) {
                        cartServiceCharge = 0f
                        discountEnabled = false
                        gratuityEnabled = false
                    }

                    order!!.service_charge = cartServiceCharge

                    cartSubTotal = order!!.sub_total
                    cartDiscount = order!!.discount
                    cartGratuity = order!!.gratuity

                    // Same discount rule lookup as updateOrderAsyncTask, now on the freshly loaded
                    // subtotal.
                    if (discountEnabled) {
                        val appliedDiscounts = appDatabase.discountDao().eligibleDiscounts("%" + myApp.current_day + "%", "%" + order!!.order_type_id + "%", order!!.sub_total, CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"), CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"))

                        if (appliedDiscounts!!.size > 0) {
                            val appliedDiscount = appliedDiscounts[0]!!

                            autoDiscountApplied = false

                            if (!Validators.isNullOrEmpty(appliedDiscount.discount_type) && appliedDiscount.discount_type.equals("flat", ignoreCase = true)) {
                                cartDiscount = if (cartSubTotal > 0f) appliedDiscount.discount else 0f
                                autoDiscountApplied = true
                            }

                            if (!Validators.isNullOrEmpty(appliedDiscount.discount_type) && appliedDiscount.discount_type.equals("percentage", ignoreCase = true)) {
                                cartDiscount = if (cartSubTotal > 0f) cartSubTotal * appliedDiscount.discount / 100 else 0f
                                autoDiscountApplied = true
                            }

                        } else if (autoDiscountApplied) {
                            cartDiscount = 0f// Reset discount
                        }
                    }


                    order!!.discount = cartDiscount
                    // Example: sub_total 30, gratuity 2, service charge 3, delivery 0 and discount
                    // 5 give a total of 30.
                    order!!.total = order!!.sub_total + order!!.gratuity + order!!.service_charge + order!!.delivery_charge - order!!.discount

                    // Unless the status is "5" or "10", it is derived in this order: a total of 0
                    // is "Taking Order"; reported paid becomes "Order Completed" with auto
                    // completion, else "Order Paid" unless the status is "6"; otherwise any
                    // payment above 0 is "Part Payment Received"; no order action is "Taking
                    // Order"; anything else is "Order Taken" unless the status is "3". Total 30
                    // with 10 paid gives "7".
                    if (order!!.order_status_id != "5" && order!!.order_status_id != "10") {
                        if (order!!.total == 0f) {
                            order!!.order_status_id = "1"
                            order!!.order_status = "Taking Order"
                        } else if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1) {

                            if (orderCompleteAuto) {
                                order!!.order_status_id = "5"
                                order!!.order_status = "Order Completed"
                            } else if (order!!.order_status_id != "6") {
                                order!!.order_status_id = "4"
                                order!!.order_status = "Order Paid"
                            }

                        } else if (order!!.total_paid > 0f) {
                            order!!.order_status_id = "7"
                            order!!.order_status = "Part Payment Received"
                        } else if (Validators.isNullOrEmpty(order!!.order_action_id)) {
                            order!!.order_status_id = "1"
                            order!!.order_status = "Taking Order"
                        } else if (order!!.order_status_id != "3") {
                            order!!.order_status_id = "2"
                            order!!.order_status = "Order Taken"

                        }

                        LogUtils.e("Updating TABLE onrefresh order status " + order!!.order_status)
                        order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)
                    }


                    // The recalculated order is stored, the shared item list in myApp is replaced,
                    // and the product grids are redrawn on the main thread.
                    myApp.appDatabase.orderDao().update(order!!)
                    myApp.setOrderItems(orderItems)
                    addOrDeleteItemReceiver(null)
                    runOnUiThread {
                        productsAdapter?.notifyDataSetChanged()
                        searchProductsAdapter?.notifyDataSetChanged()
                    }

                    // Voucher payments use payment method "5". For an unsplit order with that
                    // method enabled, REDEEM VOUCHER is offered only until a voucher payment
                    // exists, and the paid voucher amount is remembered. A split order or a
                    // missing or disabled method turns the option off and leaves
                    // voucherPaymentDone as it was.
                    val voucherPaymentMethod = appDatabase.paymentMethodDao().view("5")

                    if (order!!.split_type == null && voucherPaymentMethod != null && !voucherPaymentMethod.disabled) {
                        val voucherPayment = appDatabase.orderPaymentDao().findByMethod(_order_id, "5")
                        voucherPaymentsEnabled = voucherPayment == null
                        voucherPaymentDone = voucherPayment != null

                        if (voucherPayment != null) {
                            voucherPaymentDoneAmount = voucherPayment.amount
                        }


                    } else {
                        voucherPaymentsEnabled = false
                    }


                    if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals("order_item", ignoreCase = true)) {
                        val nonSplitedItemCount = appDatabase.orderItemDao().listNonSplitItemsCount(_order_id)
                        shouldOpenSplitScreen = nonSplitedItemCount > 0
                    } else {
                        shouldOpenSplitScreen = false
                    }

                    // A person split is never editable; any other order stays editable until
                    // orderPaymentStatus reports it paid.
                    canEditOrder = if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals("person", ignoreCase = true))
                        false
                    else
                        (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) != 1)

                }
                catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                return@fromCallable true
            }

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        // Back on the main thread the cart rows get the edit flag, the progress
                        // dialog closes and every panel is redrawn through updateViews.
                        override fun onNext(taskSuccess: Boolean) {
                            try {
                                if (order != null) {
                                    updateEditOrderItems(canEditOrder)
                                }

                                LogUtils.e("ORDER::", "AFTER FETCH ORDER: SBUTOTAL::", "cartSubTotal::$cartSubTotal", "order.sub_total" + order!!.sub_total, "cartGrandTotal::$cartGrandTotal", "cartGrandTotal::" + order!!.total)

                                orderItemsAdapter?.notifyDataSetChanged()

                                if (progressBarDialog != null && progressBarDialog!!.isShowing) {
                                    progressBarDialog!!.dismiss()
                                }

                                updateViews()

                                // A redirecting load locks or refreshes the order's table through
                                // lockTable and, when destination asks for it, runs the pay bill
                                // step.
                                if (redirect) {
                                    lockTable(order!!, null, true)

                                    if (!Validators.isNullOrEmpty(destination) && destination.equals("pay_bill", ignoreCase = true)) {
                                        openPayBillScreen()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }


                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            if (progressBarDialog != null && progressBarDialog!!.isShowing) {
                                progressBarDialog!!.dismiss()
                            }
                            showCustomToast(this@NewOrder, "Could not load order")
                        }

                        override fun onComplete() {

                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the screen as left, which makes onStop skip the uploader, unless an order_item split
     * still has unsplit items.
     */
    private fun openPayBillScreen() {
        if (Validators.isNullOrEmpty(order!!.split_type) || !shouldOpenSplitScreen) isBackPressed =
            true
    }

    /**
     * Redraws what depends on the order after a reload, on the main thread: option menus, checkout
     * buttons, cart totals, cart actions and payment methods. It expects order to be set; the
     * whole body is wrapped, so a null order only logs the exception and redraws nothing.
     */
    private fun updateViews() {
        try {
            var customerDetails: StringBuilder
            if (order != null && order!!.customer != null) {
                val customer = order!!.customer
                customerDetails = StringBuilder()
                customerDetails.append(customer!!.name)
                if (!Validators.isNullOrEmpty(customer.mobile)) {
                    customerDetails.append("\n")
                    customerDetails.append(customer.mobile)
                }
                if (!Validators.isNullOrEmpty(customer.email)) {
                    customerDetails.append("\n")
                    customerDetails.append(customer.email)
                }
                // Address line: house number, street, city and postcode, comma separated
                if (order!!.order_type_id == DELIVERY) {
                    customerDetails.append("\n")
                    val line1 = StringBuilder()
                    if (!Validators.isNullOrEmpty(customer.house_no)) {
                        line1.append(customer.house_no)
                    }
                    if (!Validators.isNullOrEmpty(customer.street)) {
                        if (line1.length > 0) line1.append(", ")
                        line1.append(customer.street)
                    }
                    if (!Validators.isNullOrEmpty(customer.city)) {
                        if (line1.length > 0) line1.append(", ")
                        line1.append(customer.city)
                    }
                    if (!Validators.isNullOrEmpty(customer.postcode)) {
                        if (line1.length > 0) line1.append(", ")
                        line1.append(customer.postcode)
                    }
                    customerDetails.append(line1.toString())
                }
                if (customer.selectedTable != null) {
                    customerDetails.append("\n")
                    customerDetails.append("Table No: ")
                    customerDetails.append(customer.selectedTable!!.number)
                    customerDetails.append("\n")
                    customerDetails.append("No of guests: ")
                    customerDetails.append(customer.no_guest)
                }
                // The bottom bar and side menu are rebuilt here only for an order with a customer;
                // the side menu is rebuilt again below in any case.
                initOrderBottombar()
                initOrderSidebar()
            }
            if (!Validators.isNullOrEmpty(order!!.order_type)) {
                order!!.order_type.equals("dine in", ignoreCase = true)
            }
            if (MyApp.userPermission != null) {
                MyApp.userPermission!!.order_option!!.actions.list
            }
            initOrderSidebar()
            setCheckoutButtons()
            setCartValues()
            initOrderSidebarAction()
            setUpPaymentMethods()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Refreshes the cart totals from the order on the IO dispatcher and passes the stored item
     * count to setCartValues(Int) on the main thread.
     */
    private fun setCartValues() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                cartSubTotal = order!!.sub_total
                cartDiscount = order!!.discount
                cartGratuity = order!!.gratuity
                cartServiceCharge = order!!.service_charge
                // A voucher payment is taken off the shown grand total: subtotal 40, service
                // charge 4, delivery 0, discount 0 and a voucher of 10 give 34, while order.total
                // stays 44.
                cartGrandTotal = if (voucherPaymentDone && voucherPaymentDoneAmount > 0) {
                    cartSubTotal + cartGratuity + cartServiceCharge + order!!.delivery_charge - cartDiscount - voucherPaymentDoneAmount
                } else {
                    cartSubTotal + cartGratuity + cartServiceCharge + order!!.delivery_charge - cartDiscount
                }
                val orderItemCount = appDatabase.orderItemDao().countByOrderId(_order_id)
                withContext(Dispatchers.Main) {
                    setCartValues(orderItemCount)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Online it loads the payment methods with ids "2", plus "9" and "10" for a merchant_service
     * business, waits 100 ms and passes them to setCheckoutButtons(list). Offline it only shows
     * the total bar when the user may pay bills, the total is above 0 and the order is not
     * reported paid.
     */
    private fun setCheckoutButtons() {
        try {
            if (isNetworkConnected(myApp)) {
                val merchant_ids = java.util.ArrayList<String>()
                merchant_ids.add("2")
                if (selectedBusiness.merchant_service) {
                    merchant_ids.add("9")
                    merchant_ids.add("10")
                }
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val paymentMethods =
                            appDatabase.paymentMethodDao().list(merchant_ids)
                        appDatabase.paymentMethodDao().view("1")
                        CommonFunctions.functionThatDelay(100)
                        withContext(Dispatchers.Main) {
                            setCheckoutButtons(paymentMethods)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } else {
                runOnUiThread {
                    if (MyApp.userPermission == null ||
                        !MyApp.userPermission!!.pay_bill!!.actions.list || order!!.total <= 0 ||
                        CommonFunctions.orderPaymentStatus(
                            order!!.total,
                            order!!.total_paid
                        ) == 1
                    ) {
                        clProductTotal.visibility = View.GONE
                    } else {
                        clProductTotal.visibility = View.VISIBLE
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Handles a tap on a cart row: a null or "view" action opens the product editor, any other
     * action is saved as a side change before the order is recalculated and reloaded. It also runs
     * from onItemClickedMinus on the IO dispatcher with "quantity_modified_minus".
     */
    private fun editProduct(position: Int, action: String?, data: Any?) {
        try {
            // On a person split, a user without modify permission cannot change items unless
            // canEditOrder is set.
            if (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type.equals(
                    "person",
                    ignoreCase = true
                ) &&
                MyApp.userPermission != null && !MyApp.userPermission!!.modify!!.actions.list && !canEditOrder
            ) {
                return
            }
            val orderItem = data as OrderItem
            Log.e("actionactionaction", "action $action orderItem $orderItem")
            if (action == null || action.equals("view", ignoreCase = true)) {
                // With a group selected, only a row of that group can be opened, and only while
                // the group has no payment.
                if (selectedSplit != null) {
                    if (selectedSplit != null) {
                        if (orderItem._order_split_id == selectedSplit!!._id) {
                        } else {
                            showCustomToast(this, "Cannot change in paid split group")
                            return
                        }
                        if (selectedSplit?.paid_amount != 0.0f) {
                            showCustomToast(this, "Cannot change in paid split group")
                            return
                        }
                    }
                }
                // Shares lastClickTime with product taps, so taps under 1500 ms apart open the
                // editor once.
                val mClickTime = SystemClock.elapsedRealtime()
                if (mClickTime - lastClickTime > MIN_CLICK_INTERVAL) {
                    lastClickTime = mClickTime
                    try {
                        openEditProductDialog(orderItem)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } else if (action != null) {
                val orderItems = ArrayList<OrderItem>()
                orderItems.add(orderItem)
                // Three steps in order: save the row change, recalculate and store the totals,
                // then reload without redirect.
                addOrUpdateOrderSideItemAsyncTask(orderItems, action) {
                    updateOrderAsyncTask { fetchOffline(false) }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Rebuilds the cancel and delete buttons from permissions: cancelling needs cancel_order, plus
     * cancel_order_after_payment once anything is paid; deleting needs delete_order.
     */
    private fun initOrderBottombar() {
        try {
            orderButtons.clear()
            if (MyApp.userPermission != null && MyApp.userPermission!!.cancel_order!!.actions.list &&
                (order!!.total_paid > 0 && MyApp.userPermission!!.cancel_order_after_payment!!.actions.list ||
                        order!!.total_paid == 0f)
            ) {
                orderButtons.add(OrderButton("Cancel order", "cancel_order"))
            }
            if (MyApp.userPermission != null && MyApp.userPermission!!.delete_order!!.actions.list &&
                (order!!.total_paid > 0 || order!!.total_paid == 0f)
            ) {
                orderButtons.add(OrderButton("Delete order", "delete_order"))
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Copies the edit flag to every OrderItem in the cart list; group headers are skipped.
     */
    private fun updateEditOrderItems(isEdit: Boolean) {
        try {
            if (objects.size > 0) {
                for (i in objects.indices) if (objects[i] is OrderItem) (objects[i] as OrderItem).shouldEdit =
                    isEdit
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Locks or unlocks the dine-in table of an order through CommonFunctions.lockTable; any other
     * order type returns at once. The IO coroutine blocks until the returned job has joined, and
     * exceptions are only logged.
     */
    fun lockTable(order: Order, selectedTable: Table?, isLock: Boolean) {
        try {
            if (order.order_type_id != DINE_IN) return
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    runBlocking {
                        var call: Job? = null

                        // The passed table's number wins over the order's own. The merged flag is
                        // true only for a passed table with group_id above 0; a null group_id
                        // counts as 0 and gives false.
                        call = CommonFunctions.lockTable(
                            this@NewOrder,
                            DINE_IN,
                            if (selectedTable != null) selectedTable.number else order!!.table_number,
                            order!!.table_number,
                            selectedTable != null && selectedTable.group_id ?: 0 > 0,
                            if (selectedTable != null) selectedTable.group_id else null,
                            if (!Validators.isNullOrEmpty(order!!.table_numbers)) order!!.table_numbers!! else"",
                            isLock,
                            false
                        )
                        call!!.join()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Frees every table merged into the given one and uploads the change when syncing automatically
    private fun changeMergedTableStatus(tableId: String) {
        Log.e("changeMergedTableStatus", "changeMergedTableStatus $tableId")
        lifecycleScope.launch(Dispatchers.IO) {
            val tables =
                appDatabase.tableDao()
                    .viewByMergedTableId(
                        tableId
                    )
            // Every table merged into tableId becomes vacant, unlocked and unmerged in the local
            // database; the DAO list must not be null.
            for (table in tables!!) {
                table!!.status = vacantStatus!!.status
                table.table_status_id = vacantStatus!!.id
                table.locked = false
                table.merge_table_id = ""
                appDatabase.tableDao().insert(table)
            }
            Log.e("changeMergedTableStatus", "changeMergedTableStatusonrequest ${Gson().toJson(tables)}")

            // The bulk upload is sent only when something changed, the sync mode is "auto" and the
            // device is online; its result is ignored.
            if (!tables.isEmpty() && "auto".equals(
                    myApp.myPreferences.orderSyncMode,
                    ignoreCase = true
                ) && myApp.isNetworkConnected()
            ) {
                val retrofit = RetrofitClientInstance.retrofitInstance
                val apiService = retrofit?.create(InterfaceAPI::class.java)
                val call = apiService?.uploadTablesStatusBulk(tables.filterNotNull())
                call?.enqueue(changeTableStatusCallback())
            }
        }
    }

    /**
     * Removes one cart row, then recalculates and stores the order and reloads the screen. The
     * work runs on Schedulers.io; any exception inside is logged and true is still emitted, so
     * onNext always refreshes the group list and reloads the order, while onError does nothing.
     */
    private fun uploadOrderAsyncTaskRxJava(deletingItem: OrderItem) {
        try {
            Observable.fromCallable {
                try {
                    cartSubTotal -= deletingItem.total
                   myApp!!.appDatabase.orderItemDao().delete(deletingItem)
                    // For a row in a group, the group's total is recomputed, and the selected
                    // group is reread and swapped into orderSplits so the dialogs show its new
                    // total.
                    if (deletingItem._order_split_id > 0) {
                        appDatabase.orderSplitDao().updateTotalAmount(
                            deletingItem._order_id, deletingItem._order_split_id
                        )
                        if (selectedSplit != null) {
                            selectedSplit = appDatabase.orderSplitDao()
                                .view(deletingItem._order_split_id)
                            if (orderSplits.isNotEmpty() && selectedSplit != null) {
                                val len = orderSplits.size
                                for (i in 0 until len) {
                                    if (orderSplits[i]._id == selectedSplit!!._id) {
                                        orderSplits[i] = selectedSplit!!
                                    }
                                }
                            }
                        }
                    }
                    // From here the calculation matches updateOrderAsyncTask: stored subtotal,
                    // service charge, automatic discount, then total = sub_total + gratuity +
                    // service charge + delivery charge - discount.
                    order!!.sub_total = myApp!!.appDatabase.orderDao().getItemSubTotal(order!!._id)
                    LogUtils.e("ORDER::", "Order Sub Total::" + order!!.sub_total)
                    cartSubTotal = order!!.sub_total
                    LogUtils.e("ORDER::", "Cart Sub Total::$cartSubTotal")
                    if (serviceChargeEnabled && serviceChargeAutoMode) {
                        val value = serviceChargeSetting!!.value!!.toFloat()
                        cartServiceCharge =
                            if (serviceChargeTypeSetting!!.value.equals(
                                    "flat",
                                    ignoreCase = true
                                )
                            ) value else if (value > 0.0f) (cartSubTotal * value) / 100 else 0.0f
                    }
                    if (discountEnabled) {
                        val eligibleDiscounts =
                            appDatabase.discountDao().eligibleDiscounts(
                                "%" + myApp!!.current_day + "%", "%" + order!!.order_type_id + "%",
                                order!!.sub_total,
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"),
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd")
                            )
                        if (!eligibleDiscounts!!.isEmpty()) {
                            val discount = eligibleDiscounts[0]
                            autoDiscountApplied = false
                            if (!Validators.isNullOrEmpty(discount!!.discount_type)
                                && discount.discount_type.equals("flat", ignoreCase = true)
                            ) {
                                cartDiscount =
                                    if (cartSubTotal > 0.0f) discount.discount else 0.0f
                                autoDiscountApplied = true
                            }
                            if (!Validators.isNullOrEmpty(discount.discount_type)
                                && discount.discount_type.equals("percentage", ignoreCase = true)
                            ) {
                                cartDiscount = if (cartSubTotal > 0.0f) (cartSubTotal * discount.discount) / 100 else 0.0f
                                autoDiscountApplied = true
                            }
                        } else if (autoDiscountApplied) {
                            cartDiscount = 0.0f
                        }
                    }
                    order!!.delivery_charge = deliveryCharge
                    order!!.gratuity = cartGratuity
                    order!!.discount = cartDiscount
                    order!!.service_charge = cartServiceCharge
                    cartGrandTotal =
                        cartSubTotal + cartGratuity + cartServiceCharge + order!!.delivery_charge - cartDiscount
                    order!!.total = cartGrandTotal
                    if(!order!!.order_status_id.equals("5")
                        && !order!!.order_status_id.equals("10")){
                        order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                            System.currentTimeMillis(),
                            PHP_DATE_TIME_FORMAT_ZULU
                        )
                    }
                    if (orderCompleteAuto) {
                        val amountPaid =
                            CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid)
                        if (amountPaid == 1) {
                            order!!.order_status_id = "5"
                            order!!.order_status = "Order Completed"
                        }
                    }
                    appDatabase.orderDao().update(order)
                    // A paid or voided dine-in order frees its table
                    if (order!!.order_type_id.equals(DINE_IN)
                        && !Validators.isNullOrEmpty(order!!.table_id)
                        && (order!!.order_status_id.equals("5")
                                || order!!.order_status_id.equals("10"))
                    ) {
                        val table = appDatabase.tableDao().view(order!!.table_id)
                        table!!.status = vacantStatus!!.status
                        table.locked = false
                        table.last_order_total = 0f
                        table.last_order_id = null
                        table._last_order_id = 0
                        table.last_order_created_at = null
                        table.table_status_id = vacantStatus!!.id
                        appDatabase.tableDao().insert(table)
                        changeMergedTableStatus(table.id)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(aBoolean: Boolean) {
                        if (splitGroupAdapter != null) {
                            splitGroupAdapter!!.notifyDataSetChanged()
                        }
                        fetchOffline(false)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True when the order is not split per person and its status is not "5"; a split_type of
     * "Person" also gives false because that comparison ignores case. order must be set.
     */
    private fun isValidToPlaceOrder(): Boolean {
        return (Validators.isNullOrEmpty(order!!.split_type) || !order!!.split_type.equals(
            "person",
            ignoreCase = true
        )) && !order!!.order_status_id.equals("5")
    }

    /**
     * Wires the screen's fixed buttons. The options button opens the order options dialog, the
     * back arrow leaves the sub-category view for the category pagers, the app bar swaps between
     * the full header and the compact search bar, and send and print start their flows.
     */
    private fun setListener() {
        constraintLayout4!!.setSafeOnClickListener { onOptionClick(constraintLayout4!!) }

        imgBack!!.setOnClickListener {
            it.disableForOneSecond()
            tvProductCategories?.setTextColor(ContextCompat.getColor(this, R.color.white))
            tvProductCategories1?.setTextColor(ContextCompat.getColor(this, R.color.white))
            tvSubProductCategories?.visibility = View.GONE
            imgBack?.visibility = View.GONE
            rvSubCategories?.visibility = View.GONE
            viewPager?.visibility = View.VISIBLE
            vpCat?.visibility = View.VISIBLE
            // The page indicator is only needed for more than 12 categories.
            if (filteredItems.size > 12) {
                indicator?.visibility = View.VISIBLE
            }
        }

        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            // Toolbar fully collapsed
            if (Math.abs(verticalOffset) == appBarLayout.totalScrollRange) {
                tvNewOrderTitle?.visibility = View.GONE
                clToolbarSearch?.visibility = View.VISIBLE
                constCat?.visibility = View.VISIBLE
                constraintLayout6?.visibility = View.GONE
                tvProductCategories1?.visibility = View.VISIBLE
                tvProductCategories?.visibility = View.GONE
            } else {
                tvNewOrderTitle?.visibility = View.VISIBLE
                clToolbarSearch?.visibility = View.GONE
                constCat?.visibility = View.GONE
                constraintLayout6?.visibility = View.VISIBLE
                tvProductCategories1?.visibility = View.GONE
                tvProductCategories?.visibility = View.VISIBLE
            }
        })

        // Clearing the toolbar search empties the field and hides the clear button.
        imgToolbarClear!!.setOnClickListener {
            it.disableForOneSecond()
            etToolbarSearch?.text = null
            imgToolbarClear?.visibility = View.GONE
        }

        rlSendOrder!!.setOnClickListener {
            it.disableForOneSecond()
            sendOrder()
        }

        rlPrint!!.setOnClickListener {
            it.disableForOneSecond()
            printOrder()
        }
    }

    /**
     * Loads prep locations and the categories for the current order type on the IO dispatcher,
     * then selects the first category through applyCategoryList on the main thread.
     */
    fun fetchCategoryList() {
        lifecycleScope.launch(Dispatchers.IO) {
            prepLocationList = ArrayList()
            prepLocationList!!.addAll(appDatabase.prepLocationDao().list() ?: emptyList())

            Log.e("order type::$orderType", "")

            categories.clear()
            categories.addAll(myApp.categories)

            // Each of the four known types has its own category query, and children marked
            // disabled are dropped from each category. A non-empty type other than those four
            // leaves filteredItems empty, so no category gets selected.
            if (!Validators.isNullOrEmpty(orderType)) {
                val tempCategories = arrayListOf<Category>()
                filteredItems.clear()
                if (orderType.equals(COLLECTION, true)) {
                    val categories = appDatabase.categoryDao().collectionCategory(true)
                    categories?.let {
                        for (categoryWithChildren in it) {
                            val category = categoryWithChildren!!.category!!
                            category.children = categoryWithChildren.children as ArrayList<Category>
                            val childs = arrayListOf<Category>()
                            for (item in category.children!!) {
                                if (!item.disabled)
                                    childs.add(item)
                            }
                            category.children = childs
                            tempCategories.add(category)
                        }
                    }
                    filteredItems.addAll(tempCategories)
                } else if (orderType.equals(DELIVERY, true)) {
                    val categories = appDatabase.categoryDao().deliveryCategory(true)
                    for (categoryWithChildren in categories!!) {
                        val category = categoryWithChildren!!.category!!
                        category.children = categoryWithChildren.children as ArrayList<Category>
                        val childs = arrayListOf<Category>()
                        for (item in category.children!!) {
                            if (!item.disabled)
                                childs.add(item)
                        }
                        category.children = childs
                        tempCategories.add(category)
                    }
                    filteredItems.addAll(tempCategories)
                } else if (orderType.equals(DINE_IN, true)) {
                    val categories = appDatabase.categoryDao().dineInCategory(true)
                    for (categoryWithChildren in categories!!) {
                        val category = categoryWithChildren!!.category!!
                        category.children = categoryWithChildren.children as ArrayList<Category>
                        val childs = arrayListOf<Category>()
                        for (item in category.children!!) {
                            if (!item.disabled)
                                childs.add(item)
                        }
                        category.children = childs
                        tempCategories.add(category)
                    }
                    filteredItems.addAll(tempCategories)
                } else if (orderType.equals(WAITING, true)) {
                    val categories = appDatabase.categoryDao().waitingCategory(true)
                    for (categoryWithChildren in categories!!) {
                        val category = categoryWithChildren!!.category!!
                        category.children = categoryWithChildren.children as ArrayList<Category>
                        val childs = arrayListOf<Category>()
                        for (item in category.children!!) {
                            if (!item.disabled)
                                childs.add(item)
                        }
                        category.children = childs
                        tempCategories.add(category)
                    }
                    filteredItems.addAll(tempCategories)
                }
            } else {
                // With no type every category from myApp is offered unfiltered.
                filteredItems.clear()
                filteredItems.addAll(categories)
            }

            // The first category of the order type is selected once the pagers are filled. If that
            // list is empty, no category is selected.
            if (filteredItems.size > 0) {
                val category = filteredItems[0]

                withContext(Dispatchers.Main) {
                    applyCategoryList(this@NewOrder, category)
                }
            }
        }
    }

    /**
     * Shows a picked category: heading, its children as sub-categories when it has any, and then
     * its products.
     */
    fun selectedCatgory(catgory: Category) {
        tvSelectedItem.text = "Items - ${catgory.name}"
        subCategories.clear()
        this.saveSelectedCategory = catgory
        if (catgory.children != null && saveSelectedCategory!!.children!!.isNotEmpty()) {
            this.subCategories.addAll(saveSelectedCategory!!.children!!)
            subCategoryAdapter?.notifyList(subCategories)
        }
        if (orderTypeModel != null) {
            orderTypeModel = OrderType(orderType)
        }
        fetchProductList(catgory.id)
    }

    /**
     * Loads the products of one category and all products of the order type on the IO dispatcher,
     * prices each for the order type with myApp.calculatedProductPrice, and passes the result to
     * applyProductList on the main thread.
     */
    fun fetchProductList(categoryId: String) {

        lifecycleScope.launch(Dispatchers.IO) {

            products = ArrayList()
            allProducts = ArrayList()

            // With showBanquetPorducts set, the query versions taking an extra argument 1 are
            // used. Collection, bar and waiting orders share the collection queries; a null or
            // other type falls to the general ones.
            if (myApp.showBanquetPorducts) {
                when (orderTypeModel?.id) {
                    DINE_IN -> {
                        appDatabase.productDao()!!
                            .listDineinProductByCategory(categoryId, 1)?.let {
                                products = it as ArrayList<Product>
                            }
                        allProducts =
                            appDatabase.productDao()!!.listDineinProductByCategory(1) as ArrayList<Product>
                    }

                    DELIVERY -> {
                        products = appDatabase.productDao()!!
                            .listDeliveryProductByCategory(categoryId, 1) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listDeliveryProductByCategory(1) as ArrayList<Product>
                    }

                    COLLECTION, BAR, WAITING -> {
                        products = appDatabase.productDao()!!
                            .listCollectionProductByCategory(categoryId, 1) as ArrayList<Product>
                        allProducts = appDatabase.productDao()!!
                            .listCollectionProductByCategory(1) as ArrayList<Product>
                    }

                    else -> {
                        products = appDatabase.productDao()!!
                            .listByCategory(categoryId, 1) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listBanquetProductByCategory(1) as ArrayList<Product>
                    }
                }
            } else {

                when (orderTypeModel?.id) {
                    DINE_IN -> {
                        products = appDatabase.productDao()!!
                            .listDineinProductByCategory(categoryId) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listDineinProductByCategory() as ArrayList<Product>
                    }

                    DELIVERY -> {
                        products = appDatabase.productDao()!!
                            .listDeliveryProductByCategory(categoryId) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listDeliveryProductByCategory() as ArrayList<Product>

                    }

                    COLLECTION, BAR, WAITING -> {
                        products = appDatabase.productDao()!!
                            .listCollectionProductByCategory(categoryId) as ArrayList<Product>
                        allProducts =
                            appDatabase.productDao()!!.listCollectionProductByCategory() as ArrayList<Product>
                    }

                    else -> {
                        products =
                            appDatabase.productDao()!!.listByCategory(categoryId) as ArrayList<Product>
                        allProducts = appDatabase.productDao()!!.list() as ArrayList<Product>
                    }
                }
            }

            // Both lists get selected_price, which new cart rows copy as their unit price.
            products.forEach { p ->
                p.selected_price = myApp.calculatedProductPrice(
                    orderTypeModel?.id, p
                )
            }
            allProducts.forEach { p ->
                p.selected_price = myApp.calculatedProductPrice(
                    orderTypeModel?.id, p
                )
            }
            // From here filteredProductItems and products are the same list object, so a later
            // change to either shows in both.
            filteredProductItems = products

            withContext(Dispatchers.Main) {
                applyProductList(this@NewOrder, categoryId)
            }

        }
    }

    /**
     * Loads the payment methods offered at checkout, ids "2" plus "9" and "10" for a
     * merchant_service business, and the method with id "1", then hands both to
     * setUpPaymentMethodsBody on the main thread.
     */
    private fun setUpPaymentMethods() {
        val ids = ArrayList<String>()
        ids.add("2")
        if (selectedBusiness!!.merchant_service) {
            ids.add("9")
            ids.add("10")
        }

        lifecycleScope.launch(Dispatchers.IO) {
            val pMethods = appDatabase.paymentMethodDao()!!.list(ids)
            val cashPaymentMethod = appDatabase.paymentMethodDao()!!.view("1")
            appDatabase.paymentMethodDao()!!.view("3")


            // background to main
            withContext(Dispatchers.Main) {
                setUpPaymentMethodsBody(
                    cashPaymentMethod,
                    pMethods
                )
            }
        }

    }

    /**
     * Rebuilds the checkout action row. Discount appears with discount permission, discounts
     * enabled, no automatic discount in force, an editable order and an orderPaymentStatus other
     * than 0. Send and Print are always added last.
     */
    private fun initOrderSidebarAction() {
        orderActionMenu.clear()

        if (MyApp.userPermission != null)
            if (MyApp.userPermission!!.discount!!.actions.list && discountEnabled && !autoDiscountApplied && canEditOrder)
                if (CommonFunctions.orderPaymentStatus(
                        order!!.total,
                        order!!.total_paid
                    ) != 0
                ) {
                    orderActionMenu.add(
                        CheckoutMenuItem(
                            "Discount",
                            "discount",
                            R.drawable.icon_discount
                        )
                    )
                }

        if (order != null && MyApp.userPermission != null) {
            // a partly paid order can only be split when it already has a split type
            if (MyApp.userPermission!!.split_bill!!.actions.list && (order!!.total_paid == 0.toFloat() || !Validators.isNullOrEmpty(
                    order!!.split_type
                ))
            ) {
                // Split Bill also needs an editable order with no discount, service charge,
                // gratuity or delivery charge; a delivery charge of 2.50, for example, hides it.
                if (canEditOrder) {
                    if (order!!.discount == 0.toFloat() && order!!.service_charge == 0.toFloat() && order!!.gratuity == 0.toFloat() && order!!.delivery_charge == 0.toFloat()) {
                        orderActionMenu.add(
                            CheckoutMenuItem(
                                "Split Bill",
                                "split",
                                R.drawable.icon_split
                            )
                        )
                    }
                }
            }
        }

        orderActionMenu.add(CheckoutMenuItem("Send", "send_order", R.drawable.icon_send))
        orderActionMenu.add(CheckoutMenuItem("Print", "print_order", R.drawable.icon_printer))

        // The adapter exists only once the checkout dialog has been built; before that only the
        // list is prepared.
        cartMenuObjects.clear()
        cartMenuObjects.addAll(orderActionMenu)
        orderActionMenuAdapter?.notifyDataSetChanged()
    }

  /**
   * Rebuilds the order options menu: MISC ITEM with misc permission on an editable order, CUSTOMER
   * INFO with its permission, SERVICE CHARGE only in manual mode on an editable unsplit order,
   * REDEEM VOUCHER while no voucher payment exists on an editable order, and TIPS when the
   * gratuity setting, the permission, gratuityEnabled and canEditOrder all allow it.
   */
  private fun initOrderSidebar() {
    orderOptionsMenu.clear()

    if (MyApp.userPermission != null && MyApp.userPermission!!.misc?.actions != null &&
            MyApp.userPermission!!.misc!!.actions.list && canEditOrder)
      orderOptionsMenu.add(
        CustomMenuItem(
          "MISC ITEM", "misc_item", R.drawable.icon_package
        )
      )

    if (MyApp.userPermission != null && MyApp.userPermission!!.customer_info?.actions != null &&
      MyApp.userPermission!!.customer_info!!.actions.list) {
      orderOptionsMenu.add(CustomMenuItem("CUSTOMER INFO", "customer_info", R.drawable.icon_customer))
    }


    if (serviceChargeEnabled && !serviceChargeAutoMode && canEditOrder && order?.split_type.toNonNullString() == "") {
      orderOptionsMenu.add(CustomMenuItem("SERVICE CHARGE", "service_charge", R.drawable.icon_service_charge))
    }

    if (voucherPaymentsEnabled && canEditOrder)
      orderOptionsMenu.add(CustomMenuItem("REDEEM VOUCHER", "voucher", R.drawable.icon_voucher))

    if (gratuityMainSetting != null && (gratuityMainSetting!!.value.equals("true", ignoreCase = true) ||
              gratuityMainSetting!!.value.equals("1", ignoreCase = true))) {
      if (MyApp.userPermission != null && MyApp.userPermission!!.gratutity!!.actions.list && gratuityEnabled && canEditOrder) {
        orderOptionsMenu.add(CustomMenuItem("TIPS", "tips", R.drawable.icon_currency_black))
      }
    }

    if (orderTypeModel != null && orderTypeModel!!.id == DINE_IN) {
    }

    // onOptionClick's adapter reads menuObjects.
    menuObjects.clear()
    menuObjects.addAll(orderOptionsMenu)

  }

  /**
   * Handles the dine-in button. An existing order of another type asks first: Confirm opens table
   * selection, whose result goes to NewOrderStoreClickTableLambda, and Cancel puts the radio
   * buttons back. Otherwise the menu panel is shown, with the bottom bar only when the grand total
   * is above 0.
   */
  fun onStoreClick(view: View) {
    lastCheckedButton = -1
    val isAskChangeOrder = order?.order_type_id.toNonNullString() != DINE_IN
    if (order != null && isAskChangeOrder) {
      openConfirmationWithCallbackDialog(
        "Change Order Type",
        "Please confirm you want to change the order type to \u2018Dine in\u2019. ",
        "Cancel",
        "Confirm", false,false,
        {
          openTableSelectionDialog(
            myApp,
            lifecycleScope,
            true,
            this,
            NewOrderStoreClickTableLambda(this)
          )
        },
        {
          changeOrderTypeWhenChange()
        }
      )
    } else {
      clStore?.visibility = View.VISIBLE
      clDelivery?.visibility = View.GONE
      clSearch?.visibility = View.VISIBLE
      if (cartGrandTotal > 0)
        clBottomLayout?.visibility = View.VISIBLE
      else
        clBottomLayout?.visibility = View.GONE
      clCategoryTitle?.visibility = View.VISIBLE
      etFirstName!!.error = null
    }
  }

  /**
   * Re-checks the radio button that matches the order's stored type, used after a cancelled type
   * change; an empty type changes nothing, and waiting and collection both map to the takeaway
   * button.
   */
  fun changeOrderTypeWhenChange() {
    var radioButtonToCheck: RadioButton? = null
    if (order?.order_type_id.toNonNullString() != "") {
      when (order?.order_type_id.toNonNullString()) {
        DINE_IN -> {
          radioButtonToCheck = rbDineIn
          radioButtonToCheck.isChecked = true
        }
        DELIVERY -> {
          radioButtonToCheck = rbDelivery
          radioButtonToCheck.isChecked = true
        }
        COLLECTION, WAITING -> {
          radioButtonToCheck = rbTakeaway
          radioButtonToCheck.isChecked = true
        }
      }
    }
  }

  /**
   * Handles the delivery and takeaway buttons. A change is asked about only for an existing order
   * of another type: for delivery any type but DELIVERY, for takeaway any type but WAITING or
   * COLLECTION. A collection order tapping takeaway needs no question and goes back to its menu.
   */
  fun onDeliveryClick(view: View) {
    var isAskChangeOrder = true
    var isAlreadyAskTypeChange = false
    if (order != null) {
      isAskChangeOrder = if (view.id == R.id.rbDelivery) {
        order!!.order_type_id.toNonNullString() != DELIVERY
      } else order!!.order_type_id.toNonNullString() != WAITING && order!!.order_type_id.toNonNullString() != COLLECTION
      // The change to this button was already confirmed
      if (lastCheckedButton != -1 && lastCheckedButton == view.id) {
        isAlreadyAskTypeChange = true
      }
    }
    // A tap on the button whose change was already confirmed does nothing more.
    if (isAlreadyAskTypeChange) {
      Log.e("pageisopen","openpage")
    } else{
      if (order != null && isAskChangeOrder) {
        openConfirmationWithCallbackDialog("Change Order Type",
          "Please confirm you want to change the order type to \u2018${if (view.id == R.id.rbDelivery) "delivery" else "Takeaway"}\u2019. ",
          "Cancel",
          "Confirm", false,false,
          {
            // Confirm remembers the button and opens the customer form; Cancel forgets it and
            // restores the radio buttons.
            lastCheckedButton = view.id
            openDeliveryWaitingDialog(view, isAskChangeOrder)
          },
          {
            lastCheckedButton = -1
            changeOrderTypeWhenChange()
          }
        )
      } else {
        openDeliveryWaitingDialog(view, isAskChangeOrder)
      }
    }

  }

  /**
   * For an existing order whose type is unchanged it returns to the menu, makes the order editable
   * and reloads the categories. Otherwise it shows the customer form, with the address fields only
   * for delivery, and loads name suggestions the first time.
   */
  private fun openDeliveryWaitingDialog(view: View, isAskChangeOrder: Boolean = false) {
    if (order != null && !isAskChangeOrder) {
      clStore!!.visibility = View.VISIBLE
      clSearch?.visibility = View.VISIBLE
      clCategoryTitle?.visibility = View.VISIBLE
      if (cartGrandTotal > 0)
        clBottomLayout?.visibility = View.VISIBLE
      else
        clBottomLayout?.visibility = View.GONE
      clDelivery!!.visibility = View.GONE
      groupDelivery.visibility = View.GONE
      canEditOrder = true
      fetchCategoryList()
    } else {
      clStore?.visibility = View.GONE
      clSearch?.visibility = View.GONE
      clBottomLayout?.visibility = View.GONE
      clCategoryTitle?.visibility = View.GONE
      clDelivery?.visibility = View.VISIBLE
      etFirstName!!.error = null
      if (view.id == R.id.rbDelivery) {
        groupDelivery.visibility = View.VISIBLE
      } else {
        groupDelivery.visibility = View.GONE
      }
      if (customers.isNullOrEmpty()) {
        setAdapterForSearchName()
      }
    }
  }

  /**
   * Saves the customer form. Delivery needs a name, a mobile number and a postcode, checked in
   * that order, and the first empty field gets the error and focus. Takeaway has no checks and
   * always becomes COLLECTION.
   */
  fun onSaveBtnClick(view: View) {
    if (rbDelivery.isChecked) {
      when {
        Validators.isNullOrEmpty(etFirstName!!.text.toString()) -> {
          etFirstName!!.error = "Please enter customer name"
          etFirstName!!.requestFocus()
        }

        Validators.isNullOrEmpty(etMobile.text.toString()) -> {
          etMobile.error = "Please enter mobile number"
          etMobile.requestFocus()
        }

        Validators.isNullOrEmpty(etPostcode.text.toString()) -> {
          etPostcode.error = "Please lookup postcode"
          etPostcode.requestFocus()
        }

        else -> {
          createOrderOffline(selectedOrderTypeForConvertOrder = DELIVERY)
        }
      }
    } else {
      createOrderOffline(selectedOrderTypeForConvertOrder = COLLECTION)
    }
  }

    /**
     * Converts the current order to delivery or collection, or creates a new order, both from the
     * customer form. Conversion happens when an order exists and the target is DELIVERY or
     * COLLECTION; anything else creates a new order.
     */
    private fun createOrderOffline(
        isDineOrder: Boolean = false,
        table: Table? = null,
        selectedOrderTypeForConvertOrder: String? = null,
        onOrderShown: () -> Unit = {}
    ) {
        try {
            if (this.order != null && (selectedOrderTypeForConvertOrder == DELIVERY || selectedOrderTypeForConvertOrder == COLLECTION)) {
                // isConvertOrder makes changeTableStatus free the old table when the screen is
                // left. The type follows the radio button, not the argument, and the table number
                // is cleared.
                isConvertOrder = true
                orderType = if (rbDelivery.isChecked) {
                    DELIVERY
                } else {
                    COLLECTION
                }
                orderTypeModel = OrderType(
                    orderType,
                    if (orderType == DELIVERY) "Delivery" else "Collection"
                )
                order!!.order_type = orderTypeModel?.type
                order!!.order_type_id = orderType
                order!!.table_number = ""
                // Only a delivery order carries a delivery charge.
                if (orderType != DELIVERY) {
                    deliveryCharge = 0f
                    order!!.delivery_charge = 0f
                }

                // The selected customer object itself is changed, so the form's values replace its
                // fields in memory; with none selected a new customer is made.
                val customer = selectedCustomer ?: Customer()
                customer.name = etFirstName!!.text.toString()
                customer.mobile = etMobile.text.toString()

                if (rbDelivery.isChecked) {
                    customer.distance = MyApp.df.format(distance)
                    customer.house_no = etHouseNo.text.toString()
                    customer.postcode = etPostcode.text.toString()
                    customer.street = etStreet.text.toString()
                    searchedPostcode?.let {
                        customer.state = it.dependent_locality
                    }
                    customer.country = "United Kingdom"
                }

                // Linked to the customer's current ids; _customer_id is set again after the save
                // below, since a new customer only gets its row id then.
                order!!._customer_id = customer._id
                order!!.customer_id = customer.id
                order!!.customer_name = customer.name
                order!!.customer = customer
                order!!.updated_at =
                    CommonFunctions.convertMsToDesiredFormat(
                        System.currentTimeMillis(),
                        PHP_DATE_TIME_FORMAT_ZULU
                    )
                selectedCustomer = customer

                // The customer is stored first so the order links to its row id, and the
                // conversion UI starts only after the database update has finished.
                lifecycleScope.launch(Dispatchers.IO) {
                    if (customer._id > 0) {
                        appDatabase.customerDao().update(customer)
                    } else {
                        customer._id = appDatabase.customerDao().insert(customer).toInt()
                    }
                    order!!._customer_id = customer._id
                    appDatabase.orderDao().update(order)
                    withContext(Dispatchers.Main) {
                        convertOrderOnMainThread(selectedOrderTypeForConvertOrder)
                    }
                }
            } else {
                // New order: dine-in when it comes from a product tap with a table, else delivery
                // or collection as the radio buttons say.
                if (isDineOrder) {
                    orderType = DINE_IN
                    orderTypeModel = OrderType(DINE_IN, "Dine In")
                } else {
                    orderType = if (rbDelivery.isChecked) DELIVERY else COLLECTION
                    orderTypeModel = OrderType(
                        orderType,
                        if (orderType == DELIVERY) "Delivery" else "Collection"
                    )
                }
                val activity = this
                CommonFunctions.hideKeyboard(activity, etPostcode)

                val order = Order()
                // An order from table selection starts with one guest and that table's id and
                // number.
                table?.let {
                    order.no_guest = "1"
                    order.table_id = it.id
                    order.table_number = it.number
                }

                val customer = selectedCustomer ?: Customer()

                customer.name = etFirstName!!.text.toString()
                customer.mobile = etMobile.text.toString()
                customer.house_no = etHouseNo.text.toString()

                if (rbDelivery.isChecked) {
                    customer.distance = MyApp.df.format(distance)
                    customer.house_no = etHouseNo.text.toString()
                    customer.postcode = etPostcode.text.toString()
                    customer.street = etStreet.text.toString()
                    searchedPostcode?.let {
                        customer.state = it.dependent_locality
                    }
                    customer.country = "United Kingdom"
                }

                // print_id is 1 when the remote device setting is on, else 0.
                if (myPreferences.remoteDeviceEnableStatus) {
                    order.print_id = 1
                } else {
                    order.print_id = 0
                }

                order.customer_id = customer.id
                order.customer = customer
                order.updater_id = myPreferences.loggedInUser?.id
                // A new order starts as status "1", "Taking Order", with no items, and its
                // created, updated and delivery times all set to now.
                order.order_status_id = "1"
                order.order_status = "Taking Order"
                order.order_type = this.orderTypeModel?.type
                order.order_type_id = this.orderTypeModel?.id
                order.order_items = arrayListOf()
                order.device_id = myPreferences.registeredDevice?.id
                order.created_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
                order.updated_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
                order.delivery_date = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )

                // Stored on the IO dispatcher: customer first so the order can point at its row,
                // then the order, whose new row id becomes _order_id before the screen shows it.
                lifecycleScope.launch(Dispatchers.IO) {
                    selectedCustomer = customer
                    if (customer._id > 0) {
                        appDatabase.customerDao().update(customer)
                    } else {
                        customer._id = appDatabase.customerDao().insert(customer).toInt()
                    }
                    order._customer_id = customer._id
                    order.customer_name = customer.name
                    // unique_id joins the Unix seconds, the business id and the device id as text:
                    // seconds 1000, business 12 and device 3 give "1000123".
                    order.unique_id =
                        "${System.currentTimeMillis() / 1000}${myPreferences.businessId}${myPreferences.registeredDevice?.id}"
                    order._id = appDatabase.orderDao().insert(order).toInt()
                    _order_id = order._id
                    this@NewOrder.order = order

                    // onOrderShown runs after the order is shown, which is how the product tap
                    // that created the order is replayed.
                    withContext(Dispatchers.Main) {
                        showOrderOnMainThread()
                        onOrderShown()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows the menu for the order just created or converted and loads it with the settings and
    // categories of its type.
    private fun showOrderOnMainThread() {
        clStore.visibility = View.VISIBLE
        clSearch.visibility = View.VISIBLE
        clCategoryTitle.visibility = View.VISIBLE
        clDelivery.visibility = View.GONE
        // A fresh or converted order is always editable, and the settings are read again so the
        // per-type pay bill action and footer apply.
        canEditOrder = true
        loadSettings()
        fetchCategoryList()
        // A delivery order gets the charge for its customer's distance first when it is automatic.
        shouldFetchDeliveryCharge = order?.order_type_id == DELIVERY
        if (shouldFetchDeliveryCharge && deliveryChargeTypeOption?.value.equals("auto", false)) fetchDeliveryCharge { fetchOffline(true); null }
        else fetchOffline(true)
    }

    /**
     * Conversion finishes the same way as creation, through showOrderOnMainThread, which reloads
     * settings, categories and the order under its new type.
     */
    fun convertOrderOnMainThread(orderType: String?) {
        showOrderOnMainThread()
    }

    /**
     * Runs addOrUpdateOrderSideItem on the IO dispatcher; nextMethod is passed on to it.
     */
    private fun addOrUpdateOrderSideItemAsyncTask(
        orderItems: ArrayList<OrderItem>,
        action: String,
        nextMethod: () -> Unit
    ) {
        lifecycleScope.launch(Dispatchers.IO) {
            addOrUpdateOrderSideItem(orderItems, this@NewOrder, action, nextMethod)
        }
    }

    /**
     * The exit button leaves through onBackPressed, so the table update and upload happen as on
     * back.
     */
    fun onExitButtonClick(view: View) {
        onBackPressed()
    }

    /**
     * The checkout dialog opens only with a grand total above 0.
     */
    fun onCheckoutClick(view: View) {
        disableForOneSecond(view)
        if (cartGrandTotal > 0) {
            openCartCheckoutDialog()
        }
    }

    /**
     * Shows the order options as a two-column grid over menuObjects; a pick runs its action and
     * closes the dialog, and Cancel starts the cancel-order confirmation.
     */
    fun onOptionClick(view: View) {
        val customDialog = Dialog(this, R.style.RightToLeftDialogStyle)
        customDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        customDialog.setContentView(R.layout.dialog_options_menu)
        customDialog.setCancelable(true)

        val rvOptionMenu = customDialog.findViewById<RecyclerView>(R.id.rvOptionMenu)
        val ivCloseOption = customDialog.findViewById<ImageView>(R.id.ivCloseOption)
        val tvCancel = customDialog.findViewById<TextView>(R.id.tvCancel)

        val adapter = OrderOptionMenuAdapter(menuObjects, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                manageItemActionsClick(data)
                customDialog.dismiss()
            }

        })
        rvOptionMenu?.layoutManager = GridLayoutManager(this, 2)
        rvOptionMenu.adapter = adapter

        ivCloseOption.setOnClickListener { view: View ->
            disableForOneSecond(view)
            customDialog.dismiss()
        }
        tvCancel.setOnClickListener { view: View ->
            disableForOneSecond(view)
            openConfirmationDialog(customDialog)
        }
        customDialog.show()
    }

    /**
     * Cancelling takes two confirmations: a yes/no dialog, then a password dialog whose entry,
     * with the options dialog, goes to ConfirmationPasswordLambda.
     */
    private fun openConfirmationDialog(customDialog: Dialog) {
        openConfirmationWithCallbackDialog("Cancel order", "Are you sure you want to cancel this order?", "Cancel", "Confirm", onConfirmClick = {
            openConfirmationWithCallbackDialog("Please enter password", "Please enter password to cancel this order", "Cancel", "Confirm", true, onConfirmClick = {
                ConfirmationPasswordLambda(this, customDialog)(it)
            }, onCancelClick = {
            })
        }, onCancelClick = {

        })

    }

    /**
     * Routes an option by its key; keys not listed do nothing, and customer info needs an order.
     */
    private fun manageItemActionsClick(data: Any?) {
        val customMenuItem = data as CustomMenuItem

        when (customMenuItem.key) {
            "customer_info" -> {
                if (order != null)
                    openCustomerDialog()
            }
            "voucher" -> {
                openRedeemVoucher()
            }
            "tips" -> {
                openDiscountDialog(getString(R.string.tips), GRATITUDE)
            }
            "service_charge" -> {
                openDiscountDialog(getString(R.string.service_charge), SERVICE_CHARGE)
            }
            "misc_item" -> {
                openMiscDialog()
            }

        }
    }

    /**
     * Voucher code dialog. The order must be set, because the payment row copies its ids and
     * unique_id.
     */
    private fun openRedeemVoucher() {
        val dialog = Dialog(this, R.style.RightToLeftDialogStyle)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_customer_reedem_voucher)
        val ivCloseOption = dialog.findViewById<ImageView>(R.id.ivCloseOption)
        val etVoucher = dialog.findViewById<EditText>(R.id.etVoucher)
        // A stored voucher not yet redeemed pays its amount, at most what is due, as a voucher payment.
        dialog.findViewById<Button>(R.id.btnSave).setOnClickListener {
            it.disableForOneSecond()
            lifecycleScope.launch(Dispatchers.IO) {
                // The code is looked up after trimming spaces. Unknown codes, and codes already
                // used by a voucher payment ("5"), get an error on the field and nothing is
                // stored.
                val voucher = appDatabase.voucherDao().findByCode(etVoucher.text.toString().trim())
                val error = if (voucher == null) "Invalid voucher code"
                    else if (appDatabase.orderPaymentDao().findVoucher(voucher.id, "5") != null) "Voucher already used" else null
                // The amount is capped at what is still due: a voucher of 20 on a total of 50 with
                // 40 paid pays 10.
                if (voucher != null && error == null) appDatabase.orderPaymentDao().insert(OrderPayment(_order_id = _order_id, order_id = order!!.id,
                    payment_method_id = "5", payment_method_name = "Voucher", voucher_id = voucher.id, updater_id = myPreferences.loggedInUser?.id,
                    amount = minOf(voucher.amount, order!!.total - order!!.total_paid), unique_id = order!!.unique_id))
                withContext(Dispatchers.Main) {
                    // After a success the order is reloaded, which finds the voucher payment and
                    // hides the voucher option.
                    if (error != null) etVoucher.error = error else { dialog.dismiss(); fetchOffline(false) }
                }
            }
        }

        ivCloseOption.setOnClickListener {
            it.disableForOneSecond()
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Edits the order's customer in a dialog. For dine-in the guest count comes from no_guest, 1
     * when empty, and the table goes into customer.selectedTable; table_id and customer must then
     * be set.
     */
    private fun openCustomerDialog() {
        if (order!!.order_type_id.equals(DINE_IN, true)) {
            if (Validators.isNullOrEmpty(order!!.no_guest))
                order!!.customer!!.no_guest = 1
            else order!!.customer!!.no_guest = order!!.no_guest!!.toInt()
            val table = Table()
            table.id = order!!.table_id!!
            table.number = order!!.table_number
            order!!.customer!!.selectedTable = table
        }

        val dialog = Dialog(this, R.style.RightToLeftDialogStyle)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_customer_info)

        val ivCloseCustomer = dialog.findViewById<ImageView>(R.id.ivCloseCustomer)

        val etFirstName = dialog.findViewById<MaterialAutoCompleteTextView>(R.id.etFirstName)
        val constNoOfGuest = dialog.findViewById<ConstraintLayout>(R.id.constNoOfGuest)
        val etPhone = dialog.findViewById<EditText>(R.id.etPhone)
        val etHouse = dialog.findViewById<EditText>(R.id.etHouse)
        val etPostcode = dialog.findViewById<EditText>(R.id.etPostcode)
        val etModifyQty = dialog.findViewById<EditText>(R.id.etModifyQty)
        val ivCartMinus = dialog.findViewById<ImageView>(R.id.ivCartMinus)
        val ivCartPlus = dialog.findViewById<ImageView>(R.id.ivCartPlus)
        val etStreet = dialog.findViewById<EditText>(R.id.etStreet)
        val btnSave = dialog.findViewById<Button>(R.id.btnSave)
        val tvLookup = dialog.findViewById<TextView>(R.id.tvLookup)
        val tvDistance = dialog.findViewById<TextView>(R.id.tvDistance)
        val progressCustomer = dialog.findViewById<ProgressBar>(R.id.progressCustomer)

        // The guest count lives in an IntRef so the text watcher, the +/- buttons and
        // DialogConfirmClickListener share one value.
        val noOfGuest = Ref.IntRef()
        noOfGuest.element = if (!Validators.isNullOrEmpty(order!!.no_guest))
            order!!.no_guest.toNonNullString().toInt()
        else 1

        etModifyQty.setText(noOfGuest.element.toString())
        etModifyQty.setSelection(etModifyQty.length())

        val noOfGuestListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Only non-empty digit text updates the count; clearing the box keeps the last
                    // number.
                    if (s.isNotEmpty() && s.toString().isDigitsOnly()) {
                        noOfGuest.element = s.toString().toInt()
                    }
                }
            }
        }

        etModifyQty.addTextChangedListener(noOfGuestListener)

        ivCartMinus.setOnClickListener {
            // Minus works only when the order already has a guest count and never goes below 1;
            // plus has no upper limit.
            if (!Validators.isNullOrEmpty(order!!.no_guest)) {
                if (noOfGuest.element > 1) {
                    noOfGuest.element -= 1
                    etModifyQty.setText(noOfGuest.element.toString())
                    etModifyQty.setSelection(etModifyQty.length())
                }
            }
        }

        ivCartPlus.setOnClickListener {
            noOfGuest.element += 1
            etModifyQty.setText(noOfGuest.element.toString())
            etModifyQty.setSelection(etModifyQty.length())
        }

        // The guest section shows only for dine-in.
        if (order!!.order_type_id.equals(DINE_IN, true))
            constNoOfGuest.visibility = View.VISIBLE

        // Postcode lookup in the dialog goes through SearchClickListener to handleSearchClick.
        tvLookup.setOnClickListener(SearchClickListener(etPostcode, progressCustomer, this, etStreet, tvDistance))

        if (lookupSetting != null) {
            if (lookupSetting?.value.equals("yes", true))
                tvLookup.visibility = View.VISIBLE
            else
                tvLookup.visibility = View.GONE
        } else
            tvLookup.visibility = View.GONE

        // The dialog starts with the order's own customer and its stored distance. Picking a
        // suggestion replaces both.
        selectedCustomer = order?.customer
        distance = selectedCustomer?.distance?.toFloatOrNull() ?: 0f

        updateCustomerDetail(
            etFirstName,
            etHouse,
            etPostcode,
            etStreet,
            etPhone
        )

        // Name suggestions come from all stored customers; a pick goes through
        // DropdownItemClickListener to handleItemClick.
        fetchCustomerList(
            etFirstName
        )

        etFirstName.setOnItemClickListener(DropdownItemClickListener(this, etFirstName, etHouse, etPostcode, etStreet, etPhone))

        btnSave.setOnClickListener(DialogConfirmClickListener(etFirstName, etPhone, etPostcode, noOfGuest, this, etModifyQty, etStreet, etHouse, dialog))

        ivCloseCustomer.setOnClickListener {
            it.disableForOneSecond()
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Looks up the postcode typed in the customer dialog; an empty box gets an error. A result
     * with distance_mile fills the distance text and the street; any other result, or none, marks
     * the postcode invalid.
     */
    fun handleSearchClick(etPostcode: EditText, progressCustomer: ProgressBar, newOrder: NewOrder, etStreet: EditText, tvDistance: TextView, view: View?) {
        view!!.disableForOneSecond()
        if (Validators.isNullOrEmpty(etPostcode.text.toString())) {
            etPostcode.error = "Please enter postcode"
            etPostcode.requestFocus()
        } else {
            progressCustomer.visibility = View.VISIBLE

            searchPostcode(etPostcode.text.toString()) { postcode ->
                progressCustomer.visibility = View.GONE
                if (postcode?.distance_mile != null) {
                    // In miles, as shown elsewhere and sent for the delivery charge. The value
                    // stays in the class field and is reused on save.
                    distance = postcode.distance_mile!!.toFloat()
                    tvDistance.text = "${MyApp.df.format(distance)} Miles Away"
                    etStreet.setText(postcode.thoroughfare_and_descriptor ?: "")
                } else {
                    etPostcode.error = "Invalid postcode"
                    etPostcode.requestFocus()
                }
            }
        }
    }

    /**
     * A picked suggestion becomes selectedCustomer, takes its stored distance (0 when missing or
     * not a number) and fills the dialog fields. A suggestion not found in customers is ignored.
     */
    fun handleItemClick(etFirstName: MaterialAutoCompleteTextView, etHouse: EditText, etPostcode: EditText, etStreet: EditText, etPhone: EditText, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val s = parent!!.getItemAtPosition(position)
        val indext = customers.indexOf(s)
        if (indext != -1) {
            selectedCustomer = customers[indext]
            distance = selectedCustomer?.distance?.toFloatOrNull() ?: 0f
            updateCustomerDetail(
                etFirstName,
                etHouse,
                etPostcode,
                etStreet,
                etPhone
            )
        }
    }

    /**
     * Validates the customer dialog in order: name, phone, postcode, then for dine-in a guest
     * count above 0; the first failure gets the error and focus and nothing is saved.
     */
    fun handleConfirmClick(etFirstName: MaterialAutoCompleteTextView, etPhone: EditText, etPostcode: EditText, noOfGuest: Ref.IntRef, etModifyQty: EditText, etStreet: EditText, etHouse: EditText, dialog: Dialog, view: View?) {

        if (Validators.isNullOrEmpty(etFirstName.text.toString())) {
            etFirstName.error = "Please enter customer name"
            etFirstName.requestFocus()
        } else if (Validators.isNullOrEmpty(etPhone.text.toString())) {
            etPhone.error = "Please enter mobile number"
            etPhone.requestFocus()
        } else if (Validators.isNullOrEmpty(etPostcode.text.toString())) {
            etPostcode.error = "Please lookup postcode"
            etPostcode.requestFocus()
        } else if (noOfGuest.element <= 0 && order!!.order_type_id.toNonNullString() == DINE_IN) {
            etModifyQty.error = "No of guest must be greater than 0"
            etModifyQty.requestFocus()
        } else {
            view!!.disableForOneSecond()

            // selectedCustomer must be set here, either the order's customer or a picked
            // suggestion; its fields are overwritten in memory.
            val customer = selectedCustomer!!

            customer.name = etFirstName.text.toString()
            customer.mobile = etPhone.text.toString()
            customer.postcode = etPostcode.text.toString()
            customer.street = etStreet.text.toString()
            customer.house_no = etHouse.text.toString()
            // This uses the distance looked up in the dialog, or else the selected customer's
            // stored distance (0 if it has none).
            customer.distance = MyApp.df.format(distance)

            if (searchedPostcode != null)
                customer.state = searchedPostcode!!.dependent_locality
            customer.country = "United Kingdom"

            dialog.dismiss()

            // Runs after the dialog has closed: the delivery charge is fetched again for the
            // new distance, then the order is reloaded.
            updateCustomerAsynTask(customer, noOfGuest.element, CustomerDeliveryChargeLambda(this))
        }
    }

    /**
     * Fills the dialog fields from selectedCustomer; with none selected the fields keep their
     * text.
     */
    private fun updateCustomerDetail(
        etFirstName: MaterialAutoCompleteTextView,
        etHouse: EditText,
        etPostcode: EditText,
        etStreet: EditText,
        etPhone: EditText
    ) {
        if (selectedCustomer != null) {
            etFirstName.setText(selectedCustomer!!.name)
            etHouse.setText(selectedCustomer!!.house_no)
            etPostcode.setText(selectedCustomer!!.postcode)
            etStreet.setText(selectedCustomer!!.street)
            etPhone.setText(selectedCustomer!!.mobile)
        }
    }

    /**
     * Opens the misc item dialog with the prep locations as JSON. A result that is an OrderItem is
     * added to the order through addOrDeleteItemReceiver; any other result is ignored.
     */
    private fun openMiscDialog() {
        val miscOrder = getInstanceMiscOrder(Gson().toJson(prepLocationList))
        miscOrder.show(supportFragmentManager, "misc_dialog")
        miscOrder.setDialogDismissListener(object : DialogDismissListener {
            override fun onDialogDismiss(data: Any?) {
                var orderItem = OrderItem()
                if (data is OrderItem) {
                    orderItem = data
                    addOrDeleteItemReceiver(orderItem)
                }
            }
        })
    }

    private fun isValid(etProductName: EditText, etMiscAmount: EditText): Boolean {
        if (Validators.isNullOrEmpty(etProductName.text.toString()))
            return false

        if (Validators.isNullOrEmpty(etMiscAmount.text.toString()))
            return false

        return true
    }

    /**
     * Opens the addon, ingredient and instruction editor for a row under the current order type;
     * whatever it returns, the order is reloaded afterwards without redirect.
     */
    private fun openEditProductDialog(orderItem: OrderItem? = null) {
        val addonIngridSpecialInst = AddonIngridSpecialInst(this, lifecycleScope)
        addonIngridSpecialInst.openEditProductDialog(
            orderItem,
            orderTypeModel?.id.toNonNullString()
        ) { addons, ingredient ->
            fetchOffline(false)
        }
    }

    private fun calculatedTime(created: Date?, current: Date): String {
        if (created == null) return ""
        val different: Long = current.time - created.time
        // The whole elapsed minutes are shown. For example, 7,500,000 ms gives "125 Mins". A null
        // creation time gives an empty string.
        return "${different / 60_000} Mins"
    }

    /**
     * Builds the full-screen checkout dialog: cart list, charges, payment methods, split groups
     * and action row. Several views are kept in fields so the reload and split methods can update
     * them while it is open; they keep pointing at this dialog's views after it closes. Closing it
     * clears selectedSplit.
     */
    private fun openCartCheckoutDialog() {
        // Starts as the first payment method and follows taps on the method list; the checkout
        // button pays with it.
        var selectedPaymentMethod : PaymentMethod? = null
        val cartCheckoutDialog = Dialog(this@NewOrder,R.style.RightToLeftDialogStyle)
        cartCheckoutDialog.setContentView(R.layout.dialog_cart_checkout)
        cartCheckoutDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        cartCheckoutDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        cartCheckoutDialog.setCancelable(true)
        rvGuest = cartCheckoutDialog.findViewById(R.id.rvGuest)
        rbNotSplittedItem = cartCheckoutDialog.findViewById(R.id.rbNotSplittedItem)
        val rvOrderAction = cartCheckoutDialog.findViewById<RecyclerView>(R.id.rvOrderAction)
        groupSplit = cartCheckoutDialog.findViewById(R.id.groupSplit)
        tvRemainningAmount = cartCheckoutDialog.findViewById(R.id.tvRemainningAmount)
        tvSplitGroupTotal = cartCheckoutDialog.findViewById(R.id.tvSplitGroupTotal)
        val tvCartTitle = cartCheckoutDialog.findViewById<TextView>(R.id.tvCartTitle)
        val tvOrderStatus = cartCheckoutDialog.findViewById<TextView>(R.id.tvOrderStatus)
        val txtTime = cartCheckoutDialog.findViewById<TextView>(R.id.txtTime)
        tvSplitGroupTotalValue = cartCheckoutDialog.findViewById(R.id.tvSplitGroupTotalValue)
        rvCartSelectedItems = cartCheckoutDialog.findViewById(R.id.rvCartSelectedItems)
        val rvCheckoutCharges = cartCheckoutDialog.findViewById<RecyclerView>(R.id.rvCheckoutCharges)
        val rvPaymentType = cartCheckoutDialog.findViewById<RecyclerView>(R.id.rvPaymentType)
        val clOptions = cartCheckoutDialog.findViewById<ConstraintLayout>(R.id.clOptions)
        val clStatus = cartCheckoutDialog.findViewById<ConstraintLayout>(R.id.clStatus)
        val btnCartCheckout = cartCheckoutDialog.findViewById<Button>(R.id.btnCartCheckout)
        tvCartTotal = cartCheckoutDialog.findViewById(R.id.tvCartTotal)
        val ivCloseCheckout = cartCheckoutDialog.findViewById<ImageView>(R.id.ivCloseCheckout)
        clAddItems = cartCheckoutDialog.findViewById<ConstraintLayout>(R.id.clAddItems)

        tvCartTotal?.text = "${currencySymbol}${MyApp.df.format(cartGrandTotal)}"

        // A dine-in order with a table shows its table number, status and the whole minutes since
        // it was created.
        if (toNonNullString(order?.table_number) != "") {
            if (toNonNullString(order?.order_type_id) == DINE_IN) {
                tvCartTitle.text = toNonNullString(order?.table_number)
                tvOrderStatus.text = toNonNullString(order?.order_status)
                clStatus.visibility = View.VISIBLE
                if(toNonNullString(order?.created_at) != "") {
                    txtTime.visibility = View.VISIBLE
                    val calender = Calendar.getInstance(Locale.getDefault())
                    val created = toNonNullString(order?.created_at).convertToDate()
                    val current = calender.time

                    val time = calculatedTime(created, current )

                    txtTime.text = time
                }
            }
        }

        // The actions are built before their adapter so it starts with the current list.
        initOrderSidebarAction()
        orderActionMenuAdapter = OrderOptionMenuAdapter(cartMenuObjects, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                manageCartItemActionsClick(data!!, cartCheckoutDialog)
            }

        })
        rvOrderAction.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        rvOrderAction.adapter = orderActionMenuAdapter

        // First listener: a row action goes to editProduct, and a group header tap selects or
        // clears that group and reloads the order.
        orderItemsAdapter = OrderItemsAdapter(objects, object : RecyclerviewItemClickListenerWithTag {
            override fun onItemClick(position: Int, action: String?, data: Any?) {
                try {
                    val imm : InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(rvCartSelectedItems?.windowToken, 0)
                } catch ( e : Exception) {
                    e.printStackTrace()
                }
                if(data is OrderItem) {

                    editProduct(position, action, data)
                }else if (data is OrderSplit) {
                    // The header carries its new selected state; an unselected header clears the
                    // selection.
                    selectedSplit = if ((data as OrderSplit).selected) data else null

                    fetchOrderOfflineRxJava()
                }
            }
        }, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                var isReturn = false
                if(data is OrderItem){
                    if (!isValidToPlaceOrder()){
                        isReturn = true
                    }

                    // order must be non-null here, or this throws.
                    if(order!!.total_paid > 0.0f) {
                        showCustomToast(this@NewOrder,"Cannot change in paid order")
                        return
                    }

                    // An item of a split cannot change once the selected split has payments.
                    if(data._order_split_id > 0)
                        if((selectedSplit?.paid_amount ?: 0f) > 0.0f) {
                            showCustomToast(this@NewOrder,"Cannot change in paid split group")
                            return
                        }

                    // The item stays in the list, and the order is reloaded.
                    if(isReturn) {
                        fetchOrderOfflineRxJava()
                        return
                    }

                    uploadOrderAsyncTaskRxJava(data as OrderItem)
                }
            }

        }, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
            }
        })
        rvCartSelectedItems!!.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rvCartSelectedItems?.adapter = orderItemsAdapter

        chargesAdapter = OrderChargesAdapter(orderCharges)
        rvCheckoutCharges?.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rvCheckoutCharges?.adapter = chargesAdapter

        // With no payment methods loaded none is preselected, and checkout does nothing until one
        // is picked.
        selectedPaymentMethod = if(paymentObjects.isEmpty()) null else paymentObjects[0] as PaymentMethod
        paymentAdapter = PaymentMethodSelectionAdapter(paymentObjects, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                selectedPaymentMethod = data as PaymentMethod?
            }
        })
        rvPaymentType.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        rvPaymentType.adapter = paymentAdapter

        splitGroupAdapter = SplitGroupAdapter(orderSplits, false, object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                // A group tap turns off the not-split button, restyles it, shows that group's name
                // and total, and loads its items.
                rbNotSplittedItem?.isActivated = false
                if (rbNotSplittedItem!!.visibility == View.VISIBLE) {
                    notSplittedItem()
                }

                if(rbNotSplittedItem!= null && rbNotSplittedItem!!.isActivated) {
                    val remangingBalance = order!!.total - order!!.total_paid
                    tvSplitGroupTotal?.text = "Unpaid Amount Remaining: "
                    tvSplitGroupTotalValue?.text = "${currencySymbol}${MyApp.df.format(remangingBalance)}"

                    setSplitOrderItems(data as OrderSplit?)
                    return
                }

                tvSplitGroupTotal?.text = "Bill Split: ${(data  as OrderSplit?)?.group_name}"
                tvSplitGroupTotalValue?.text = "${(data  as OrderSplit?)?.total}"
                setSplitOrderItems(data as OrderSplit?)
            }
        })
        rvGuest?.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        rvGuest?.adapter = splitGroupAdapter

        clOptions.setOnClickListener {
            it.disableForOneSecond()
            onOptionClick(clOptions)
        }

        btnCartCheckout.setOnClickListener {
            it.disableForOneSecond()
            // A split order needs a selected group that is not already reported paid; an unsplit
            // order pays its balance straight away.
            if(selectedPaymentMethod != null) {
                if(!Validators.isNullOrEmpty(order?.split_type)) {
                    if(selectedSplit == null){
                        openConfirmationDialogCOMMON("Please add item in group before payment")
                        return@setOnClickListener
                    }

                    if(CommonFunctions.orderPaymentStatus(selectedSplit!!.total, selectedSplit!!.paid_amount) == 1) {
                        openConfirmationDialogCOMMON("Error", "Cannot pay in paid ${selectedSplit!!.group_name}", "Close")
                        return@setOnClickListener
                    }
                }
                initPayment(selectedPaymentMethod!!, cartCheckoutDialog)
            }

        }

        ivCloseCheckout.setOnClickListener {
            it.disableForOneSecond()
            cartCheckoutDialog.dismiss()
        }

        // Add items closes the dialog and returns to the menu.
        clAddItems?.setOnClickListener {
            it.disableForOneSecond()
            cartCheckoutDialog.dismiss()
        }

        when {
            // Per-person splits show the group bar and the remaining amount and hide the cart
            // rows; other split types show the group list, highlight the split action and reload.
            !Validators.isNullOrEmpty(order?.split_type) && toNonNullString(order?.split_type).equals("person",true) -> {
                groupSplit?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.VISIBLE
                rvGuest?.visibility = View.VISIBLE
                rbNotSplittedItem?.visibility = View.VISIBLE
                orderSplitByPersonUI()
            }
            !Validators.isNullOrEmpty(order?.split_type) -> {
                rvGuest?.visibility = View.VISIBLE
                rbNotSplittedItem?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.GONE

                rvCartSelectedItems?.visibility = View.VISIBLE
                clAddItems?.visibility = View.VISIBLE

                orderActionMenuAdapter?.changeSelectedMethod("split")

                fetchSplitOrderOffline(true)
            }
        }

        // The not-split button selects the unsplit items: it clears the group selection, styles
        // itself active and reloads with no group.
        rbNotSplittedItem?.setOnClickListener {
            if(!rbNotSplittedItem!!.isActivated) {
                splitGroupAdapter?.changeSelectedSplit()
                rbNotSplittedItem?.isActivated = true
                notSplittedItem()
                setSplitOrderItems(null)

            }
        }

        cartCheckoutDialog.setOnDismissListener { selectedSplit = null }

        cartCheckoutDialog.show()
    }

    /**
     * Styles the not-split button: white with black text while active, grey with white text
     * otherwise.
     */
    private fun notSplittedItem() {
        if (rbNotSplittedItem != null && rbNotSplittedItem!!.isActivated) {
            rbNotSplittedItem?.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_white)
            rbNotSplittedItem?.setTextColor(ContextCompat.getColor(this, R.color.black))
        } else {
            rbNotSplittedItem?.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_grey)
            rbNotSplittedItem?.setTextColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * Starts a payment with the selected method through a new OrderPaymentManage and handles its
     * result code. Every result clears the manager, remembers the paid group for printing, arms
     * myApp.needToPrint and refreshes statuses through paymentProcess.
     */
    private fun initPayment(selectedPaymentMethod: PaymentMethod, cartCheckoutDialog: Dialog) {

        orderPaymentManage = OrderPaymentManage(this, lifecycleScope, this)
        val remainingBalance = order!!.total - order!!.total_paid
        // Amount to charge. For a split order with a split selected, this is that split's unpaid
        // part: total 30 and paid 10 gives 20. Otherwise it is the order's unpaid balance, so earlier
        // part payments (a voucher among them) are not charged again.
        val totalPayAmount =
            if (!Validators.isNullOrEmpty(order?.split_type) && selectedSplit != null) selectedSplit!!.total - selectedSplit!!.paid_amount
            else if (!Validators.isNullOrEmpty(order?.split_type) && selectedSplit == null) remainingBalance
            else remainingBalance



        // Both the server and local ids of the order and of the group are passed, with empty text
        // and 0 when no group is selected.
        orderPaymentManage!!.initPayment(
            order!!,
            selectedPaymentMethod,
            totalPayAmount,
            order_id,
            if (selectedSplit == null) "" else selectedSplit?.id.toNonNullString(),
            if (selectedSplit == null) 0 else selectedSplit!!._id,
            if (selectedSplit == null) "" else selectedSplit!!.unique_id,
            _order_id

        ) { it: Int, data: Any? ->
            orderPaymentManage = null
            _order_split_id_after_payment = if (selectedSplit != null) selectedSplit!!._id else -1
            myApp.needToPrint = true
            paymentProcess()
            // Code 100 prints only when the order is completed or when a group was paid; code 450
            // just closes the checkout.
            if (it == 100) {
                if (order!!.order_status_id.equals("5", false)) {
                    cartCheckoutDialog.dismiss()
                    printAfterPayment()
                } else if (!Validators.isNullOrEmpty(order?.split_type) && selectedSplit != null) {
                    printAfterPayment()
                }
            } else if (it == 450) {
                cartCheckoutDialog.dismiss()
            } else if (it == CARD_READER_PAYMENT_SUCCESS) {
                cartCheckoutDialog.dismiss()
                // The card reader receipt layout depends on the default printer model
                if (defaultPrinter != null && defaultPrinter!!.printer_model_name != null && data != null) {

                    // Model names are lowercased and checked in the order below; for example
                    // "POS-80 Printer" contains "pos-80" and goes to printCardReaderCs30. No
                    // printer, no model name or no receipt data prints the normal bill.
                    if (defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                            .contains("88 h")
                    ) {
                        printCardReaderZonrich("Merchant Copy", data as CardReaderPrintModel)
                    } else if (defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                            .contains("t2")
                        || defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                            .contains("sunmi")
                    ) {
                        printCardReaderSunmi("Merchant Copy", data as CardReaderPrintModel)
                    } else if (defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                            .contains("pos-80") ||
                        defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                            .contains("pos 80") ||
                        defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                            .contains("yoke4")
                    ) {
                        printCardReaderCs30("Merchant Copy", data as CardReaderPrintModel)
                    } else {
                        printAfterPayment()
                    }
                } else {
                    printAfterPayment()
                }
            } else {
                // Any other result code shows the payment done dialog, and closing it prints.
                openPaymentDoneDialog {
                    cartCheckoutDialog.dismiss()
                    printAfterPayment()
                }
            }
        }
    }

    /**
     * Prints card-reader receipts on zoneRichPrinter after connecting to the default printer's ip.
     * A merchant copy prints directly when auto_merchant_print is "true" in any case or "1", else
     * only after confirmation, and then moves to the customer copy through printMerchantCopy. A
     * customer copy prints and finishes through goBack, as does Cancel on any question.
     */
    private fun printCardReaderZonrich(title: String, cardReaderPrintModel: CardReaderPrintModel) {

        try {
            // The amount of the card payment just taken fills both amount fields on the receipt.
            val totalAmount = cardReaderPrintModel.totalAmount.toNonNullString()
            zoneRichPrinter!!.connectPrinter(defaultPrinter!!.ip!!)
            if (title.lowercase(Locale.getDefault()).contains("merchant")) {
                try {
                    selectedBusiness.auto_merchant_print
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }

                if (!selectedBusiness.auto_merchant_print.isNullOrEmpty() && (selectedBusiness.auto_merchant_print.equals(
                        "true",
                        true
                    ) || selectedBusiness.auto_merchant_print.equals("1", false))
                ) {
                    zoneRichPrinter!!.printCardReaderReceipt(
                        myApp.businessLogo,
                        "",
                        title,
                        selectedBusiness.header_a.toNonNullString(),
                        selectedBusiness.header_b.toNonNullString(),
                        headerAlignment,
                        totalAmount,
                        "",
                        totalAmount,
                        cardReaderPrintModel.mainContent,
                        cardReaderPrintModel.please,
                        cardReaderPrintModel.dateFinal,
                        selectedBusiness.footer_a.toNonNullString(),
                        selectedBusiness.footer_b.toNonNullString(),
                        myApp.myPreferences
                    )
                    printMerchantCopy(title,cardReaderPrintModel)
                } else {



                    openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm", false, false,
                        { it ->
                            zoneRichPrinter!!.printCardReaderReceipt(
                                myApp.businessLogo,
                                "",
                                title,
                                selectedBusiness.header_a.toNonNullString(),
                                selectedBusiness.header_b.toNonNullString(),
                                headerAlignment,
                                totalAmount,
                                "",
                                totalAmount,
                                cardReaderPrintModel.mainContent,
                                cardReaderPrintModel.please,
                                cardReaderPrintModel.dateFinal,
                                selectedBusiness.footer_a.toNonNullString(),
                                selectedBusiness.footer_b.toNonNullString(),
                                myApp.myPreferences
                            )
                            printMerchantCopy(title,cardReaderPrintModel)
                        },
                        {
                            goBack()
                        }
                    )
                }
            } else {
                zoneRichPrinter!!.printCardReaderReceipt(
                    myApp.businessLogo,
                    "",
                    title,
                    selectedBusiness.header_a.toNonNullString(),
                    selectedBusiness.header_b.toNonNullString(),
                    headerAlignment,
                    totalAmount,
                    "",
                    totalAmount,
                    cardReaderPrintModel.mainContent,
                    cardReaderPrintModel.please,
                    cardReaderPrintModel.dateFinal,
                    selectedBusiness.footer_a.toNonNullString(),
                    selectedBusiness.footer_b.toNonNullString(),
                    myApp.myPreferences
                )
                goBack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val cart = "cart"
        const val order_id = "order_id"
        const val order = "order"
        const val pendingEdit = "pendingEdit"
        const val tableName = "tableName"
        const val customer = "customer"
    }

    // Prints a card reader receipt on the CS30 printer; a merchant copy is printed
    // right away when auto merchant print is on, otherwise the user is asked first.
    private fun printCardReaderCs30(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        try {
            // The amount of the card payment just taken fills both amount slots.
            val totalAmount = cardReaderPrintModel.totalAmount.toNonNullString()

            if (title.lowercase(Locale.getDefault()).contains("merchant")) {

                val autoMerchantPrint = selectedBusiness.auto_merchant_print

                // A null setting, or a value that is neither "true" in any case nor exactly "1",
                // means asking first.
                if (autoMerchantPrint == null || (!selectedBusiness.auto_merchant_print.equals("true", true) &&
                            !selectedBusiness.auto_merchant_print.equals("1"))) {

                    openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm",
                        false,
                        false,
                        {
                            cs20PrintHelper!!.printCardReaderReceipt(
                                myApp.businessLogo,
                                "", title, selectedBusiness.header_a.toNonNullString(), selectedBusiness.header_b.toNonNullString(),
                                "",
                                totalAmount,
                                "",
                                totalAmount,
                                cardReaderPrintModel.mainContent,
                                cardReaderPrintModel.please,
                                cardReaderPrintModel.dateFinal,
                                selectedBusiness.footer_a.toNonNullString(),
                                selectedBusiness.footer_b.toNonNullString()
                            )
                            printMerchantCs30Copy(title, cardReaderPrintModel)
                        },
                        {
                            goBack()
                        }
                    )
                }else {
                    cs20PrintHelper!!.printCardReaderReceipt(
                        myApp.businessLogo,
                        "", title, selectedBusiness.header_a.toNonNullString(), selectedBusiness.header_b,
                        "",
                        totalAmount,
                        "",
                        totalAmount,
                        cardReaderPrintModel.mainContent,
                        cardReaderPrintModel.please,
                        cardReaderPrintModel.dateFinal,
                        selectedBusiness.footer_a,
                        selectedBusiness.footer_b
                    )
                    printMerchantCs30Copy(title, cardReaderPrintModel)
                }
            } else {
                cs20PrintHelper!!.printCardReaderReceipt(
                    myApp.businessLogo,
                    "", title, selectedBusiness.header_a, selectedBusiness.header_b,
                    "",
                    totalAmount,
                    "",
                    totalAmount,
                    cardReaderPrintModel.mainContent,
                    cardReaderPrintModel.please,
                    cardReaderPrintModel.dateFinal,
                    selectedBusiness.footer_a,
                    selectedBusiness.footer_b
                )
                goBack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After a merchant copy, handles the customer copy: with auto_customer_print "true" or "1" it
     * prints straight away, otherwise it asks, and Cancel ends through goBack. The customer copy
     * lands in printCardReaderCs30's non-merchant branch, which ends the chain with goBack. Any
     * other title goes straight to goBack.
     */
    private fun printMerchantCs30Copy(title: String, cardReaderPrintModel: CardReaderPrintModel) {
        if (title.lowercase(Locale.getDefault())
                .contains("merchant")
        ) {
            if (selectedBusiness.auto_customer_print == null || (!selectedBusiness.auto_customer_print.equals("true", true) &&
                        !selectedBusiness.auto_customer_print.equals("1"))) {

                openConfirmationWithCallbackDialog(
                    "Is Customer Copy required?",
                    "",
                    "Cancel",
                    "Confirm",
                    false,
                    false,
                    {
                        printCardReaderCs30("Customer Copy", cardReaderPrintModel)
                    },
                    {
                        goBack()
                    }
                )
            } else {
                printCardReaderCs30("Customer Copy", cardReaderPrintModel)
            }

        } else {
            goBack()
        }
    }

    // Same flow as printCardReaderCs30, for the Sunmi printer.
    private fun printCardReaderSunmi(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        try {
            val totalAmount = cardReaderPrintModel.totalAmount.toNonNullString()

            if (title.lowercase(Locale.getDefault()).contains("merchant")) {

                val autoMerchantPrint = selectedBusiness.auto_merchant_print

                if (autoMerchantPrint == null || (!selectedBusiness.auto_merchant_print.equals("true", true) &&
                            !selectedBusiness.auto_merchant_print.equals("1"))) {

                    openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm",
                        false,
                        false,
                        {
                            sunmiPrinter!!.printCardReaderReceipt(
                                myApp.businessLogo,
                                "",
                                title,
                                selectedBusiness.header_a.toNonNullString(),
                                selectedBusiness.header_b.toNonNullString(),
                                headerAlignment,
                                totalAmount,
                                "",
                                totalAmount,
                                cardReaderPrintModel.mainContent,
                                cardReaderPrintModel.please,
                                cardReaderPrintModel.dateFinal,
                                selectedBusiness.footer_a.toNonNullString(),
                                selectedBusiness.footer_b.toNonNullString(),
                                myApp.myPreferences
                            )
                            printMerchantSunmiCopy(title, cardReaderPrintModel)
                        },
                        {
                            goBack()
                        }
                    )
                } else {
                    sunmiPrinter!!.printCardReaderReceipt(
                        myApp.businessLogo,
                        "",
                        title,
                        selectedBusiness.header_a.toNonNullString(),
                        selectedBusiness.header_b,
                        headerAlignment,
                        totalAmount,
                        "",
                        totalAmount,
                        cardReaderPrintModel.mainContent,
                        cardReaderPrintModel.please,
                        cardReaderPrintModel.dateFinal,
                        selectedBusiness.footer_a,
                        selectedBusiness.footer_b,
                        myApp.myPreferences
                    )
                    printMerchantSunmiCopy(title, cardReaderPrintModel)
                }
            } else {
                sunmiPrinter!!.printCardReaderReceipt(
                    myApp.businessLogo,
                    "",
                    title,
                    selectedBusiness.header_a,
                    selectedBusiness.header_b,
                    headerAlignment,
                    totalAmount,
                    "",
                    totalAmount,
                    cardReaderPrintModel.mainContent,
                    cardReaderPrintModel.please,
                    cardReaderPrintModel.dateFinal,
                    selectedBusiness.footer_a,
                    selectedBusiness.footer_b,
                    myApp.myPreferences
                )
                goBack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same customer-copy step as printMerchantCs30Copy, printing through printCardReaderSunmi.
     */
    private fun printMerchantSunmiCopy(title: String, cardReaderPrintModel: CardReaderPrintModel) {
        if (title.lowercase(Locale.getDefault())
                .contains("merchant")
        ) {

            if (selectedBusiness.auto_customer_print == null || (!selectedBusiness.auto_customer_print.equals("true", true) &&
                        !selectedBusiness.auto_customer_print.equals("1"))) {

                openConfirmationWithCallbackDialog(
                    "Is Customer Copy required?",
                    "",
                    "Cancel",
                    "Confirm",
                    false,
                    false,
                    {
                        printCardReaderSunmi("Customer Copy", cardReaderPrintModel)
                    },
                    {
                        goBack()
                    }
                )

            }
            else {
                printCardReaderSunmi("Customer Copy", cardReaderPrintModel)
            }
        } else {
            goBack()
        }
    }

    /**
     * Same customer-copy step for zoneRichPrinter, printing through printCardReaderZonrich.
     */
    private fun printMerchantCopy(title: String, cardReaderPrintModel: CardReaderPrintModel) {
        if (title.lowercase(Locale.getDefault())
                .contains("merchant")
        ) {

            if (selectedBusiness.auto_customer_print == null || (!selectedBusiness.auto_customer_print.equals("true", true) &&
                        !selectedBusiness.auto_customer_print.equals("1"))) {

                openConfirmationWithCallbackDialog(
                    "Is Customer Copy required?",
                    "",
                    "Cancel",
                    "Confirm",
                    false,
                    false,
                    {
                        printCardReaderZonrich("Customer Copy", cardReaderPrintModel)
                    },
                    {
                        goBack()
                    }
                )
            } else {
                printCardReaderZonrich("Customer Copy", cardReaderPrintModel)
            }
        } else {
            goBack()
        }
    }

    /**
     * Ends each receipt chain with the normal after-payment printing. printAfterPayment acts only
     * while myApp.needToPrint is set, so after initPayment arms it the first call prints and later
     * calls do nothing.
     */
    private fun goBack() {
        printAfterPayment()
    }

    /**
     * After a payment, reloads the order with its payments on the IO dispatcher, derives its
     * status with the same ladder as the reloads and stores it; for a split order it also updates
     * the group and moves the selection to the next unpaid group.
     */
    private fun paymentProcess() {
        lifecycleScope.launch(Dispatchers.IO){
            val orderWithItem =
                myApp.appDatabase.orderDao().orderWithItems(_order_id)
            if (orderWithItem != null) {
                order = orderWithItem.order
                order!!.order_payments = orderWithItem.orderPayments as ArrayList
            }
            Log.e("paymentProcess", "cashPaymentcashPayment " + order?.total)
            // Unlike the reloads, total_paid is taken from the stored row as it is.
            if (order!!.order_status_id != "5" && order!!.order_status_id != "10") {
                if (order!!.total == 0.0f) {
                    //orders has not any items
                    order!!.order_status_id = "1"
                    order!!.order_status = "Taking Order"
                } else if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1) {
                    if (orderCompleteAuto)
                    {
                        order!!.order_status_id = "5"
                        order!!.order_status = "Order Completed"
                    } else {
                        if (order!!.order_status_id != "6") {
                            order!!.order_status_id = "4"
                            order!!.order_status = "Order Paid"
                        }
                    }
                } else if (order!!.total_paid > 0) {
                    order!!.order_status_id = "7"
                    order!!.order_status = "Part Payment Received"
                } else if (Validators.isNullOrEmpty(order!!.order_action_id)) {
                    order!!.order_status_id = "1"
                    order!!.order_status = "Taking Order"
                } else {
                    if (order!!.order_status_id != "3") {
                        order!!.order_status_id = "2"
                        order!!.order_status = "Order Taken"
                    }
                }

                LogUtils.e("Updating TABLE onrefresh order status ${order!!.order_status}")
                order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
            }
            appDatabase.orderDao().update(order)

            if (selectedSplit != null) {
                if (selectedSplit != null) {
                    // The split's paid amount is reloaded from stored payments, so earlier
                    // in-memory values are replaced, and stored before another split is selected.
                    selectedSplit!!.paid_amount = appDatabase.orderPaymentDao()
                        .getSplitTotalPaidAmount(_order_id, selectedSplit!!._id)
                    appDatabase.orderSplitDao().update(selectedSplit)
                }
                var unpaidSplitindex=-1
                Log.e("selectedSplit", "paid_amountpaid_amount " + selectedSplit!!.total + " paid_amount " + selectedSplit!!.paid_amount + " total order amount " + order?.total + " totalpaid " + order?.total_paid)
                // When the selected group is now reported paid, every group is unselected, the
                // selected one is shown as fully paid, and the first group that is neither paid
                // nor the selected one becomes selected. With groups A paid, B just paid and C
                // unpaid, C is chosen.
                if (CommonFunctions.orderPaymentStatus(selectedSplit!!.total, selectedSplit!!.paid_amount) == 1
                ) {
                    for (i in orderSplits.indices) {
                        orderSplits[i].selected = false

                        Log.e("selectedSplit", "selectedSplitselectedSplit " + selectedSplit?._id + " orderSplits " + orderSplits[i]._id)
                        if (CommonFunctions.orderPaymentStatus(
                                orderSplits[i].total,
                                orderSplits[i].paid_amount
                            ) == 1
                            || (selectedSplit != null && orderSplits[i]._id == selectedSplit!!._id)
                        ) {
                            if (selectedSplit != null && orderSplits[i]._id == selectedSplit!!._id) {
                                orderSplits[i].paid_amount = orderSplits[i].total
                            }
                        } else {
                            if (unpaidSplitindex == -1) {
                                unpaidSplitindex = i
                            }
                        }
                    }

                    if (unpaidSplitindex != -1) {
                        orderSplits[unpaidSplitindex].selected = true
                        selectedSplit = orderSplits[unpaidSplitindex]
                    }
                }

                // The new selection is stored too, then paymentProcessSplitUpdate gets the order's
                // remaining balance and the chosen group's index, -1 when none was chosen.
                appDatabase.orderSplitDao().update(selectedSplit)
                val remainingBalance =
                    order!!.total - order!!.total_paid

                withContext(Dispatchers.Main) {
                    Log.e("selectedSplit", "remainingBalance $remainingBalance next split $unpaidSplitindex")
                    paymentProcessSplitUpdate(this@NewOrder, remainingBalance, unpaidSplitindex)
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("onActivityResult", "onActivityResultonActivityResult $resultCode requestCode ${requestCode}")
    }

    /**
     * Full-screen product search; while the dialog is open the reloads also redraw its adapter.
     * Taps behave like taps in the menu grid.
     */
    fun openSearchDialog(view: View) {
        val dialog = Dialog(this, R.style.RightToLeftDialogStyle)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_search_item)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        val txtNoData = dialog.findViewById<TextView>(R.id.txtNoData)
        val rvSearchProducts = dialog.findViewById<RecyclerView>(R.id.rvSearchProducts)
        val imgClear = dialog.findViewById<ImageView>(R.id.imgClear)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)


        searchProductsAdapter = ProductsAdapter(
            arrayListOf(),
            true,
            { position, data ->
                onProductItemClicked(data as Product)
            },
            { position, data ->
                lifecycleScope.launch(Dispatchers.IO) { onItemClickedMinus(data as Product, position) }
            }
        )
        rvSearchProducts.adapter = searchProductsAdapter

        // SearchTextWatcher turns the typed text into results through searchItems.
        etSearch?.addTextChangedListener(SearchTextWatcher(imgClear,this , txtNoData))

        etSearch?.setText("")

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        // Dropping the reference stops the reloads from notifying a closed dialog's adapter.
        dialog.setOnDismissListener {
            searchProductsAdapter = null
        }
        imgClear.setOnClickListener {
            etSearch?.setText("")
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Empty text returns the open category's products and leaves the no-data view untouched.
     * Otherwise every product of the order type whose name contains the trimmed text, ignoring
     * case, is returned, so "chi" finds "Chicken Wrap". Products without a name are skipped, and
     * the no-data view shows only when nothing matched.
     */
    internal fun searchItems(
        textToSearch: String = "",
        tvErrorMessage: TextView
    ): ArrayList<Product> {
        if (textToSearch.isEmpty()) return products
        val searchedRest = ArrayList<Product>()
        allProducts.forEach { restaurant ->
            if (restaurant.name != null) {
                val searcheRestName: String =
                    restaurant.name.toNonNullString().lowercase()
                        .trim()
                val paramName: String =
                    textToSearch.lowercase(Locale.getDefault()).trim { it <= ' ' }
                val isvalid: Boolean = searcheRestName.contains(paramName)
                if (isvalid) {
                    searchedRest.add(restaurant)
                }
            }
        }
        if (searchedRest.isEmpty()) {
            tvErrorMessage.visibility = View.VISIBLE
        } else {
            tvErrorMessage.visibility = View.GONE
        }
        return searchedRest
    }

    /**
     * Opens the shared amount dialog for discount, tips or service charge with the charges, the
     * subtotal (0 with no order) and the grand total; DiscountDialogDismissListener applies the
     * result for the given task key.
     */
    private fun openDiscountDialog(title: String= "", isFromWhichTask: String="")
    {
        val dialog = getInstanceDiscount(
            title,
            isFromWhichTask,
            Gson().toJson(orderCharges),
            order?.sub_total ?: 0.0f,
            cartGrandTotal
        )

        dialog.show(supportFragmentManager, "discount_dialog")

        // Listen for the dialog result
        dialog.setDialogDismissListener(DiscountDialogDismissListener(isFromWhichTask, this))
    }

    /**
     * Builds and shows the split-bill dialog: split evenly between guests or split by items.
     */
    private fun openSplitDialog() {
        val splitDialog = Dialog(this, R.style.RightToLeftDialogStyle)
        splitDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        splitDialog.setContentView(R.layout.dialog_split)
        splitDialog.window?.setLayout(-1, -1)
        splitDialog.setCancelable(true)
        tvCartTotalSplitDialog = splitDialog.findViewById(R.id.tvCartTotal)
        tvCartTotalSplitDialog?.text =
            currencySymbol + "" + MyApp.df.format(cartGrandTotal)
        val tvHelp = splitDialog.findViewById<TextView>(R.id.tvHelp)
        val clSplitEvenly = splitDialog.findViewById<ConstraintLayout>(R.id.clSplitEvenly)
        val clSplitItems = splitDialog.findViewById<ConstraintLayout>(R.id.clSplitItems)
        val btnSplitEvenly = splitDialog.findViewById<ConstraintLayout>(R.id.btnSplitEvenly)
        val btnSplitItems = splitDialog.findViewById<ConstraintLayout>(R.id.btnSplitItems)
        val btnSplitCheckout = splitDialog.findViewById<Button>(R.id.btnSplitCheckout)
        tvItemTotal = splitDialog.findViewById<TextView>(R.id.tvItemTotal)
        tvRemainTotal = splitDialog.findViewById<TextView>(R.id.tvRemainTotal)
        val vpGroup = splitDialog.findViewById<ViewPager>(R.id.vpGroup)
        val rvAddGuest = splitDialog.findViewById<RecyclerView>(R.id.rvAddGuest)
        val rvGuestList = splitDialog.findViewById<RecyclerView>(R.id.rvGuestList)
        val rvSplitCharges = splitDialog.findViewById<RecyclerView>(R.id.rvSplitCharges)
        val rvOrderedItems = splitDialog.findViewById<RecyclerView>(R.id.rvOrderedItems)
        val rvRemainingItems = splitDialog.findViewById<RecyclerView>(R.id.rvRemainingItems)
        val etNoOfGuest = splitDialog.findViewById<EditText>(R.id.etNoOfGuest)
        val ivSplitEvenly = splitDialog.findViewById<ImageView>(R.id.ivSplitEvenly)
        val tvSplitEvenly = splitDialog.findViewById<TextView>(R.id.tvSplitEvenly)
        val ivSplitItems = splitDialog.findViewById<ImageView>(R.id.ivSplitItems)
        val tvSplitItems = splitDialog.findViewById<TextView>(R.id.tvSplitItems)
        val ivCloseSplit = splitDialog.findViewById<ImageView>(R.id.ivCloseSplit)
        var clAddGroup = splitDialog.findViewById<ConstraintLayout>(R.id.clOptions)
        // Mode flag shared with ToggleClickListener and the checkout button: true for split
        // evenly.
        val splitEvenly = Ref.BooleanRef()
        // Group chips for split by item. A tap shows the group's total and what remains of the
        // order, so an order total of 60 and a group total of 25 show 35, and loads that group's
        // items.
        this.addSplitGroupAdapter = SplitGroupAdapter(orderSplits,
            true,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {

                    val orderSplit = data as OrderSplit
                    tvItemTotal?.text =
                        "Total: " + currencySymbol + " " + df.format(orderSplit.total)

                    tvRemainTotal?.text = "Remaining: " + currencySymbol + " " +
                            df.format(order!!.total - orderSplit.total)

                    setSplitOrderItems(orderSplit)
                }

            })
        rvAddGuest?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvAddGuest?.adapter = this.addSplitGroupAdapter
        setOrderedItemsAdapter(rvOrderedItems)
        setRemainItemsAdapter(rvRemainingItems)
        // Charges and guest shares use their own adapters over the shared lists.
        val splitChargesAdapter = OrderChargesAdapter(orderCharges)
        rvSplitCharges?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSplitCharges?.adapter = splitChargesAdapter

        val selectedGuestListAdapter = OrderChargesAdapter(selectedGuestList)
        rvGuestList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvGuestList?.adapter = selectedGuestListAdapter

        // ToggleClickListener hands the tap to handleToggleClick.
        btnSplitEvenly.setOnClickListener(ToggleClickListener(btnSplitEvenly, this, tvSplitEvenly, ivSplitEvenly, btnSplitItems, ivSplitItems, tvSplitItems, clSplitEvenly, clSplitItems, tvHelp, splitEvenly))

        // Switching to split by item restyles both buttons and shows the item panels and the help
        // link.
        btnSplitItems.setOnClickListener {
            it.disableForOneSecond()
            btnSplitEvenly.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_grey)
            ivSplitEvenly?.setColorFilter(ContextCompat.getColor(this, R.color.white))
            tvSplitEvenly?.setTextColor(ContextCompat.getColor(this, R.color.white))
            btnSplitItems.background =
                ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_white)
            ivSplitItems?.setColorFilter(ContextCompat.getColor(this, R.color.black))
            tvSplitItems?.setTextColor(ContextCompat.getColor(this, R.color.black))
            clSplitEvenly.visibility = View.GONE
            clSplitItems.visibility = View.VISIBLE
            tvHelp.visibility = View.VISIBLE
            splitEvenly.element = false
            // Entering split-by-item mode loads its groups
            if (!splitByItem) {
                splitByItem = true
                fetchOrderSplits()
            }
        }

        // Guest i's share of the subtotal in whole pennies; the last share takes the remainder.
        fun evenShare(i: Int, count: Int): Float {
            val share = Math.round(cartSubTotal * 100 / count) / 100f
            return if (i < count) share else Math.round((cartSubTotal - share * (count - 1)) * 100) / 100f
        }
        etNoOfGuest.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                selectedGuestList.clear()
                // An empty box leaves the guest list empty.
                if (etNoOfGuest.length() > 0) {
                    val totalGuest = etNoOfGuest.text.toString().toInt()
                    // Divides the subtotal, not the grand total shown in the header. For example,
                    // a subtotal of 100 and 3 guests gives 33.33, 33.33 and 33.34.
                    for (index in 1..totalGuest) {
                        selectedGuestList.add(
                            OrderCharges(
                                "Guest $index",
                                MyApp.df.format(evenShare(index, totalGuest))
                            )
                        )
                    }
                }
                selectedGuestListAdapter?.notifyDataSetChanged()

            }
        })
        // A stored guest count fills the box, which runs the watcher and lists the shares.
        if (this.order?.no_guest.toNonNullString() != "") {
            etNoOfGuest.setText(this.order?.no_guest)
        }
        tvHelp.setOnClickListener {
            it.disableForOneSecond()
            openSplitInfoDialog()
        }

        ivCloseSplit.setOnClickListener {
            it.disableForOneSecond()
            splitDialog.dismiss()
        }
        // Adding a group works only in item mode and is refused for an order already split per
        // person.
        clAddGroup.setOnClickListener {
            it.disableForOneSecond()
            if (this.splitByItem) {
                if (!Validators.isNullOrEmpty(this.order!!.split_type) && order!!.split_type.equals(
                        "person",
                        true
                    )
                ) {
                    openConfirmationDialogCOMMON(
                        "Error",
                        "Order already split",
                        "",
                        "Okay"
                    )
                    return@setOnClickListener
                }
                try {

                    val orderSplit = OrderSplit()
                    // Locally added splits get negative ids
                    orderSplit._id =
                        ((this.orderSplits.size + 1) * -1)
                    // The guest number follows the last group's: after groups 1 and 2 the new one
                    // is "Guest 3" with _id -3.
                    orderSplit.guest_number =
                        (this.orderSplits.lastOrNull()?.guest_number ?: 0) + 1
                    orderSplit.group_name =
                        "Guest ${orderSplit.guest_number}"
                    orderSplit._order_id = this._order_id
                    this.order?.let { orderSplit.order_id = it.id }


                    this.orderSplits.add(orderSplit)

                    // Keeps the current selection highlighted after the list changes.
                    this.selectedSplit?.let { this.addSplitGroupAdapter!!.selectedSplitId = it._id }


                    this.addSplitGroupAdapter!!.notifyDataSetChanged()

                    rvAddGuest.smoothScrollToPosition(this.orderSplits.count() - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        groupPagerAdapter = CategoryPagerAdapter(
            this,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                }
            }
        )
        vpGroup?.adapter = groupPagerAdapter

        btnSplitCheckout.isEnabled = true

        btnSplitCheckout.setOnClickListener {
            when (splitEvenly.element) {
                true -> {

                    val noOfGuest = etNoOfGuest.text.toString()

                    // Split evenly needs more than one guest; one guest, an empty box or text that
                    // is not a number does nothing.
                    if (!noOfGuest.isNullOrEmpty() && (noOfGuest.toIntOrNull() ?: 0) > 1) {
                        // The no_guest is kept on the order; the splits are saved below and the
                        // dismiss listener then redraws the screen for the person split.
                        order!!.no_guest = noOfGuest
                        val selectedCount = noOfGuest.toInt()
                        orderSplits.clear()
                        // get order balance total and create guest bill
                        for (i in 1..selectedCount) {
                            // Each person's bill gets its even share of the subtotal and a
                            // unique_id of seconds, business id, device id and person number.
                            val split = OrderSplit()
                            split.total = evenShare(i, selectedCount)
                            split.group_name = "Person $i"
                            split.order_id = order!!.id
                            split._order_id = order!!._id
                            val unique_id: Long =
                                System.currentTimeMillis() / 1000
                            split.unique_id = unique_id.toString() + myPreferences.businessId + myPreferences.registeredDevice?.id + i
                            orderSplits.add(split)
                        }
                        addSplitGroupAdapter?.notifyDataSetChanged()
                        // Once the splits and the order's person split type are stored, the split
                        // view reloads, the dialog closes and the cart rows are hidden.
                        createSplitAsync(selectedCount, orderSplits, {
                            fetchSplitOrderOffline(true)
                            splitDialog.dismiss()

                            rvCartSelectedItems?.visibility = View.GONE
                            clAddItems?.visibility = View.GONE
                            null
                        })
                    }
                }

                false -> {

                    splitDialog.dismiss()
                }

            }

        }

        // Closing the dialog clears the group selection and redraws the checkout for whatever
        // split type the order now has.
        splitDialog.setOnDismissListener {
            selectedSplit = null

            if (!Validators.isNullOrEmpty(this.order?.split_type) && this.order?.split_type.toNonNullString().equals(
                    "person",
                    true
                )
            ) {
                groupSplit?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.VISIBLE
                this@NewOrder.rvGuest?.visibility = View.VISIBLE

                rbNotSplittedItem?.visibility = View.VISIBLE
                orderSplitByPersonUI()
            } else if (!Validators.isNullOrEmpty(this.order?.split_type)) {
                this@NewOrder.rvGuest?.visibility = View.VISIBLE
                rbNotSplittedItem?.visibility = View.VISIBLE
                tvRemainningAmount?.visibility = View.GONE
                rvCartSelectedItems?.visibility = View.VISIBLE
                clAddItems?.visibility = View.VISIBLE
                this.orderActionMenuAdapter?.changeSelectedMethod("split")
                fetchSplitOrderOffline(true)
            }
        }

        // Starts with no group items and loads the order and its groups.
        splitOrderItems = arrayListOf()

        fetchSplitOrderOffline(true)

        // An order_item split opens in item mode only; a person split opens in even mode with the
        // item button hidden; an unsplit order opens in even mode with both buttons.
        if (!Validators.isNullOrEmpty(this.order?.split_type) && this.order!!.split_type.equals("order_item")) {
            btnSplitItems.performClick()
            btnSplitEvenly.visibility = View.GONE
            splitDialog.show()
            return
        } else if (!Validators.isNullOrEmpty(this.order?.split_type)) {
            btnSplitItems.visibility = View.GONE
        }

        btnSplitEvenly.performClick()
        splitDialog.show()

    }

    /**
     * Switches the split dialog to split evenly: restyles the buttons, shows the guest panel and
     * hides the help link.
     */
    fun handleToggleClick(btnSplitEvenly: ConstraintLayout, tvSplitEvenly: TextView, ivSplitEvenly: ImageView, btnSplitItems: ConstraintLayout, ivSplitItems: ImageView, tvSplitItems: TextView, clSplitEvenly: ConstraintLayout, clSplitItems: ConstraintLayout, tvHelp: TextView, splitEvenly: Ref.BooleanRef, view: View?) {
        view!!.disableForOneSecond()
        btnSplitEvenly.background =
            ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_white)
        tvSplitEvenly?.setTextColor(ContextCompat.getColor(this, R.color.black))
        ivSplitEvenly?.setColorFilter(ContextCompat.getColor(this, R.color.black))
        btnSplitItems.background =
            ContextCompat.getDrawable(this, R.drawable.rounded_corner_6_filled_grey)
        ivSplitItems?.setColorFilter(ContextCompat.getColor(this, R.color.white))
        tvSplitItems?.setTextColor(ContextCompat.getColor(this, R.color.white))
        clSplitEvenly.visibility = View.VISIBLE
        clSplitItems.visibility = View.GONE
        tvHelp.visibility = View.GONE
        splitEvenly.element = true
        // Leaving split-by-item mode reloads the saved splits
        if (splitByItem) {
            fetchOrderSplits()
        }
        splitByItem = false
    }

    /**
     * Stores the per-person splits and marks the order as a "person" split of splitCount, then
     * runs nextThing on the main thread. An exception is logged and nextThing is skipped.
     */
    private fun createSplitAsync(splitCount: Int, splitOrderItems: ArrayList<OrderSplit>, nextThing: Callable<Void>) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                appDatabase.orderSplitDao().insertMultiple(splitOrderItems)
                order!!.split_type = "person"
                order!!.split_count = splitCount
                order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)
                appDatabase.orderDao().update(order)
                withContext(Dispatchers.Main) {
                    nextThing.call()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Selects a group, or the unsplit items with null, and reloads without rebuilding the group
     * list.
     */
    private fun setSplitOrderItems(orderSplit: OrderSplit?)
    {
        try {
            splitOrderItems = ArrayList()
            selectedSplit = orderSplit
            fetchSplitOrderOffline(false)
        }catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Reloads the split view: fetchSplitOrderAsync first, then updateViews, then the group list
     * when fetchSplits is set.
     */
    private fun fetchSplitOrderOffline(fetchSplits: Boolean) {
        try {
            fetchSplitOrderAsync {
                updateViews()
                if (fetchSplits)
                    fetchOrderSplits()
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds orderSplits on the IO dispatcher and passes the remaining balance to
     * applyOrderSplits on the main thread. It reads order.order_splits, so a reload must have
     * filled it first.
     */
    private fun fetchOrderSplits() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                LogUtils.e("fetchOrderSplits Called")
                orderSplits.clear()
                // Item mode always offers at least two groups: none stored gives placeholders
                // "Guest 1" and "Guest 2" with ids -1 and -2, and one stored gets a "Guest 2"
                // placeholder. Other split types show the stored splits only.
                if ((Validators.isNullOrEmpty(order!!.split_type) && splitByItem) || (!Validators.isNullOrEmpty(order!!.split_type) && order!!.split_type == "order_item")) {
                    if (order!!.order_splits!!.size == 0) {
                        val orderSplit = OrderSplit()
                        orderSplit._id = -1
                        orderSplit.guest_number = 1
                        orderSplit.group_name = "Guest ${orderSplit.guest_number}"
                        orderSplit._order_id = _order_id
                        if (order != null) {
                            orderSplit.order_id = order!!.id
                        }
                        orderSplits.add(orderSplit)

                        val orderSplitt = OrderSplit()
                        orderSplitt._id = -2
                        orderSplitt._order_id = _order_id
                        orderSplitt.guest_number = 2
                        orderSplitt.group_name = "Guest ${orderSplitt.guest_number}"
                        if (order != null) {
                            orderSplitt.order_id = order!!.id
                        }
                        orderSplits.add(orderSplitt)
                    } else if (order!!.order_splits!!.size == 1) {
                        orderSplits.addAll(order!!.order_splits!!)
                        val orderSplit = OrderSplit()
                        orderSplit._id = -2
                        orderSplit.guest_number = 2
                        orderSplit.group_name = "Guest ${orderSplit.guest_number}"
                        if (order != null) {
                            orderSplit.order_id = order!!.id
                        }
                        orderSplit._order_id = _order_id
                        orderSplits.add(orderSplit)
                    } else {
                        orderSplits.addAll(order!!.order_splits!!)
                    }
                } else {
                    orderSplits.addAll(order!!.order_splits!!)
                }

                // A selection kept across a reload points at the reloaded split of the same id.
                selectedSplit = orderSplits.firstOrNull { it._id == selectedSplit?._id } ?: selectedSplit
                // Without a selection the first group is selected.
                if (selectedSplit == null) {
                    if (orderSplits.size > 0) {
                        selectedSplit = orderSplits[0]
                        selectedSplit?.selected = true
                    }
                }

                // A stored group of an order_item split is reread with its items, which replace
                // the cart list.
                if (selectedSplit != null && selectedSplit!!._id > 0) {
                    if (order!!.split_type.equals("order_item", ignoreCase = true)) {
                        selectedSplit = appDatabase.orderSplitDao().view(selectedSplit!!._id)
                        splitOrderItems = ArrayList()
                        splitOrderItems.addAll(appDatabase.orderItemDao().listSplitItems(selectedSplit!!._id))

                        objects.clear()
                        objects.addAll(splitOrderItems)
                    }
                }

                // Both group adapters highlight the selected id.
                if (selectedSplit != null) {
                    if (addSplitGroupAdapter != null) {
                        addSplitGroupAdapter?.selectedSplitId = selectedSplit!!._id
                    }

                    if (splitGroupAdapter != null)
                        splitGroupAdapter?.selectedSplitId = selectedSplit!!._id
                }

                val remainingBalance = order!!.total - order!!.total_paid


                withContext(Dispatchers.Main) {
                    applyOrderSplits(this@NewOrder, remainingBalance)
                }
            }
        }catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Reloads the order for the split views on the IO dispatcher: payments, groups with their paid
     * amounts, items with addons and ingredients, and the customer. It then fills the unsplit and
     * selected-group lists, sets canEditOrder and calls SplitOrderRefresh on the main thread;
     * nextThing runs even when no order was found.
     */
    private fun fetchSplitOrderAsync(nextThing: Callable<Void>?) {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                val orderWithItems: OrderWithItems? =
                    myApp.appDatabase.orderDao().orderWithItems(_order_id)
                if (orderWithItems != null) {
                    order = orderWithItems.order
                    // From the reloaded order. Example: total 50, total_paid 20 gives
                    // remainingBalance 30.
                    val total: Float = order!!.total
                    val remainingBalance: Float = total - order!!.total_paid
                    order!!.order_payments = orderWithItems.orderPayments as ArrayList?
                    order!!.order_splits = orderWithItems.orderSplits as ArrayList?

                    // now check paid for each split
                    for (orderSplit in order!!.order_splits!!) {
                        // Each group's paid amount is recomputed from payments and stored.
                        orderSplit.paid_amount =
                            appDatabase.orderPaymentDao()
                                .getSplitTotalPaidAmount(_order_id, orderSplit._id)
                        appDatabase.orderSplitDao().update(orderSplit)
                    }

                    order!!.order_items = ArrayList()

                    for (item in orderWithItems.orderItems!!) {
                        val orderItem: OrderItem? = item!!.orderItem
                        if (orderItem != null) {
                            orderItem.order_item_addons =
                                item.orderItemAddons as ArrayList?
                        }
                        if (orderItem != null) {
                            orderItem.order_item_ingredients =
                                item.orderItemIngredients as ArrayList?
                        }
                        if (orderItem != null) {
                            order!!.order_items?.add(orderItem)
                        }
                    }

                    // add customer
                    val customerDao = myApp.appDatabase.customerDao()
                    order!!.customer = customerDao.view(order!!._customer_id)


                    // Items that carry a server group id get the local id of that group, so local
                    // queries by _order_split_id find them.
                    for (oit in order!!.order_items!!) {
                        if (!Validators.isNullOrEmpty(oit.order_split_id)) {
                            val dbOrderSplit = myApp.appDatabase.orderSplitDao().view(oit.order_split_id)
                            if (dbOrderSplit != null) {
                                oit._order_split_id = dbOrderSplit._id
                                myApp.appDatabase.orderItemDao().update(oit)
                            }
                        }
                    }

                    nonSplitOrderItems.clear()
                    nonSplitOrderItems.addAll(appDatabase.orderItemDao().listNonSplitItems(_order_id))
                    // With no group selected and the not-split button active, the cart shows the
                    // unsplit items.
                    if (selectedSplit == null && rbNotSplittedItem != null) {
                        if (rbNotSplittedItem!!.isActivated()) {
                            objects.clear()
                            objects.addAll(nonSplitOrderItems)
                        }
                    }
                    val notSplittedTotal: Float =
                        appDatabase.orderItemDao().listNonSplitTotal(_order_id)
                    splitOrderItems = ArrayList()
                    // A stored selected group is reread and its items replace the cart list.
                    if (selectedSplit != null && selectedSplit!!._id > 0) {
                        selectedSplit =
                            appDatabase.orderSplitDao().view(if (selectedSplit != null) selectedSplit!!._id else 0)
                        splitOrderItems.addAll(appDatabase.orderItemDao()
                            .listSplitItems(if (selectedSplit != null) selectedSplit!!._id else 0))
                        objects.clear()
                        objects.addAll(splitOrderItems)
                    }

                    if (!Validators.isNullOrEmpty(order!!.split_type) && "person".equals(
                            order!!.split_type,
                            ignoreCase = true
                        )
                    ) {
                        canEditOrder = false
                    } else {
                        canEditOrder =
                            (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid)
                                    != 1)
                    }


                    withContext(Dispatchers.Main) {
                        SplitOrderRefresh(this@NewOrder, remainingBalance, notSplittedTotal).refresh()
                    }
                }
                withContext(Dispatchers.Main) {
                    nextThing?.call()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Two-column grid of unsplit items; a tap moves one unit into the selected group and reloads
     * without rebuilding the groups.
     */
    private fun setRemainItemsAdapter(rvRemainingItems: RecyclerView?) {
        nonsplitOrderItemsAdapter = SplitOrderItemsAdapter(
            nonSplitOrderItems,
            true,
            object : RecyclerViewItemClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    LogUtils.e("nonsplitClick: ${Gson().toJson(data)}")
                    val item = data as OrderItem

                    AddItemToSplitAsync(item) {
                        fetchSplitOrderOffline(false)
                        null
                    }
                }
            })

        rvRemainingItems?.layoutManager = GridLayoutManager(this, 2)
        rvRemainingItems?.adapter = nonsplitOrderItemsAdapter
    }

    /**
     * Moves one unit of an unsplit item into the selected group on the IO dispatcher, then stores
     * the order as split and runs nextThing on the main thread. It stops without a group, or when
     * an earlier group is unsaved or empty.
     */
    private fun AddItemToSplitAsync(orderItem: OrderItem, nextThing: Callable<Void?>) {
        try {
            var orderItemFound = false
            lifecycleScope.launch(Dispatchers.IO) {
                var splitItemIndex = 0
                LogUtils.e("AddItemToSplitAsync Called")
                // No selection yet: the first group is selected.
                if (selectedSplit == null) {
                    if (orderSplits.isNotEmpty()) {
                        selectedSplit = orderSplits[0]
                        selectedSplit?.selected = true
                    }
                }
                if (selectedSplit == null) return@launch
                // Stop unless every split before the selected one is saved and already holds items
                for (s in orderSplits) {
                    if (s._id == selectedSplit!!._id)
                        break
                    if (s._id <= 0)
                        return@launch
                    val count =
                        appDatabase.orderItemDao()
                            .count(s._id)
                    if (count == 0)
                        return@launch
                }

                if (selectedSplit != null) {
                    // A placeholder group is stored first: its id is reset to 0 so the insert
                    // assigns a row id, and it gets a unique_id of seconds, business id and device
                    // id.
                    if (selectedSplit!!._id <= 0) {
                        selectedSplit!!._id = 0
                        val tsLong: Long = System.currentTimeMillis() / 1000
                        selectedSplit!!.unique_id =
                            tsLong.toString() + myPreferences.businessId + myPreferences.registeredDevice!!.id
                        selectedSplit!!._id = appDatabase.orderSplitDao()
                            .insert(selectedSplit!!).toInt()
                    }
                }

                // If the item already has a row in this split, that row gains one unit and all its
                // totals are recalculated; the unsplit row gives up that unit.
                for (splitOrderItem in splitOrderItems) {
                    if (sameItem(splitOrderItem, orderItem)) {
                        orderItemFound = true

                        splitOrderItem._order_split_id = selectedSplit!!._id
                        splitOrderItem.order_split_id = selectedSplit!!.id
                        splitOrderItem.unique_id = selectedSplit!!.unique_id
                        splitOrderItem.quantity += 1
                        splitOrderItem.sub_total =
                            splitOrderItem.price * splitOrderItem.quantity
                        splitOrderItem.addons_price =
                            getAddonPrice(orderItem) * splitOrderItem.quantity
                        splitOrderItem.ingredients_price =
                            getIngredientPrice(orderItem) * splitOrderItem.quantity
                        splitOrderItem.total =
                            splitOrderItem.sub_total + splitOrderItem.addons_price + splitOrderItem.ingredients_price + (splitOrderItem.instruction_price * splitOrderItem.quantity)
                        appDatabase.orderItemDao()
                            .update(splitOrderItem)
                        LogUtils.e("ORDER ITEM UPDATED",Gson().toJson(splitOrderItem))
                        takeOneUnit(orderItem)
                        appDatabase.orderSplitDao()
                            .updateTotalAmount(_order_id, selectedSplit!!._id)
                        break
                    }
                    splitItemIndex += 1
                }

                // No matching row: an item with more units gives one to a new row in the group. At
                // price 4, addons worth 1, 3 units and no ingredients, the new row has sub_total 4
                // and total 5, and the old row keeps 2 units with sub_total 8 and total 10, plus
                // instruction prices.
                if (!orderItemFound) {
                    if (orderItem.quantity > 1) {
                        val splitOrderItem = Gson().fromJson(
                            Gson().toJson(orderItem),
                            OrderItem::class.java
                        )
                        splitOrderItem._id = 0
                        splitOrderItem._order_split_id = selectedSplit!!._id
                        splitOrderItem.order_split_id = selectedSplit!!.id
                        splitOrderItem.quantity = 1
                        splitOrderItem.sub_total =
                            splitOrderItem.price * splitOrderItem.quantity
                        splitOrderItem.addons_price =
                            getAddonPrice(orderItem) * splitOrderItem.quantity
                        splitOrderItem.ingredients_price =
                            getIngredientPrice(orderItem) * splitOrderItem.quantity
                        splitOrderItem.total =
                            splitOrderItem.sub_total + splitOrderItem.addons_price + splitOrderItem.ingredients_price + (splitOrderItem.instruction_price * splitOrderItem.quantity)
                        splitOrderItem.unique_id = selectedSplit!!.unique_id
                        copyExtras(orderItem._id, appDatabase.orderItemDao().insert(splitOrderItem))

                        // The remaining row loses its server id and unique_id after the split.
                        orderItem.id = null
                        orderItem.quantity -= 1
                        orderItem.sub_total =
                            orderItem.price * orderItem.quantity
                        orderItem.addons_price =
                            getAddonPrice(orderItem) * orderItem.quantity
                        orderItem.ingredients_price =
                            getIngredientPrice(orderItem) * orderItem.quantity
                        orderItem.total =
                            orderItem.sub_total + orderItem.addons_price + orderItem.ingredients_price + (orderItem.instruction_price * orderItem.quantity)
                        orderItem.unique_id = ""
                        appDatabase.orderItemDao().update(orderItem)
                    } else {
                        // A single unit moves the whole row into the group; it is inserted when no
                        // stored row has its id.
                        orderItem._order_split_id = selectedSplit!!._id
                        orderItem.order_split_id = selectedSplit!!.id
                        orderItem.unique_id = selectedSplit!!.unique_id
                        if (appDatabase.orderItemDao()
                                .view(orderItem._id) == null
                        )
                            appDatabase.orderItemDao().insert(orderItem)
                        else
                            appDatabase.orderItemDao().update(orderItem)
                    }
                    appDatabase.orderSplitDao()
                        .updateTotalAmount(_order_id, selectedSplit!!._id)
                }

                // Once items are split the order carries no service charge, discount, gratuity or
                // delivery charge, its total equals its subtotal, voucher payments ("5") are
                // removed and total_paid is recomputed without them.
                order!!.split_type = if (splitByItem) "order_item" else "person"
                order!!.service_charge = 0.0F
                order!!.discount = 0.0F
                order!!.gratuity = 0.0F
                order!!.delivery_charge = 0.0F
                order!!.total = order!!.sub_total
                order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(
                    System.currentTimeMillis(),
                    PHP_DATE_TIME_FORMAT_ZULU
                )
                appDatabase.orderPaymentDao().deletePaymentMethodPayment(order!!._id,"5")
                order!!.total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(order!!._id)
                appDatabase.orderDao().update(order)

                withContext(Dispatchers.Main) {
                    nextThing.call()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Two-column grid of the selected group's items; a tap returns one unit to the unsplit items
     * and reloads without rebuilding the groups.
     */
    private fun setOrderedItemsAdapter(rvOrderedItems: RecyclerView?) {
        splitOrderItemsAdapter =
            SplitOrderItemsAdapter(
                splitOrderItems,
                false,
                object : RecyclerViewItemClickListener {
                    override fun onItemClick(
                        position: Int,
                        `object`: Any?
                    ) {
                        val item = `object` as OrderItem
                        RemoveItemFromSplitAsync(item) {
                            fetchSplitOrderOffline(false)
                            null
                        }
                    }
                })
        rvOrderedItems?.layoutManager = GridLayoutManager(this, 2)
        rvOrderedItems?.adapter = splitOrderItemsAdapter
    }

    /**
     * Returns one unit of a group item to the unsplit items on the IO dispatcher and runs
     * nextThing on the main thread. selectedSplit must be set, since its total is recomputed.
     */
    private fun RemoveItemFromSplitAsync(orderItems: OrderItem, nextThing: Callable<Void?>) {
        try {
            var orderItemFound = false
            LogUtils.e("RemoveItemFromSplitAsync Called")
            lifecycleScope.launch(Dispatchers.IO) {
                var splitItemIndex = 0
                for (nonSplitItem in nonSplitOrderItems) {
                    // A matching unsplit row gains the unit and is written back with no group, and
                    // the group row gives that unit up.
                    if (sameItem(nonSplitItem, orderItems)) {
                        orderItemFound = true
                        nonSplitItem.quantity += 1
                        nonSplitItem.sub_total =
                            nonSplitItem.price * nonSplitItem.quantity
                        nonSplitItem.addons_price =
                            getAddonPrice(orderItems) * nonSplitItem.quantity
                        nonSplitItem.ingredients_price =
                            getIngredientPrice(orderItems) * nonSplitItem.quantity
                        nonSplitItem.total =
                            nonSplitItem.sub_total + nonSplitItem.addons_price + nonSplitItem.ingredients_price + (nonSplitItem.instruction_price * nonSplitItem.quantity)

                        nonSplitItem.order_split_id = null
                        nonSplitItem._order_split_id = 0
                        appDatabase.orderItemDao().insert(nonSplitItem)
                        takeOneUnit(orderItems)
                        appDatabase.orderSplitDao()
                            .updateTotalAmount(_order_id, selectedSplit!!._id)
                        break
                    }
                    splitItemIndex += 1
                }

                // With no matching unsplit row, one unit comes back as a new unsplit row: the
                // tapped row itself when it holds one.
                if (!orderItemFound) {
                    val back = if (orderItems.quantity > 1) Gson().fromJson(Gson().toJson(orderItems), OrderItem::class.java) else orderItems
                    // With more units a copy of one unit is made and the group row gives it up;
                    // the copy gets a new row and the original's addon and ingredient rows.
                    if (back !== orderItems) { takeOneUnit(orderItems); back._id = 0; back.quantity = 1 }
                    back.order_split_id = null
                    back._order_split_id = 0
                    back.sub_total = back.price * back.quantity
                    back.addons_price =
                        getAddonPrice(orderItems) * back.quantity
                    back.ingredients_price =
                        getIngredientPrice(orderItems) * back.quantity
                    back.total =
                        back.sub_total + back.addons_price + back.ingredients_price + (back.instruction_price * back.quantity)
                    appDatabase.orderItemDao().insert(back).let { if (back !== orderItems) copyExtras(orderItems._id, it) }
                    appDatabase.orderSplitDao()
                        .updateTotalAmount(_order_id, selectedSplit!!._id)
                }

                withContext(Dispatchers.Main) {nextThing.call()}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The same item in another group: product, instruction and unit price alike. */
    private fun sameItem(a: OrderItem, b: OrderItem) = a.product_id == b.product_id && a.product_name == b.product_name &&
        a.special_instruction == b.special_instruction && a.total / a.quantity == b.total / b.quantity

    /** One unit leaves the row: its quantity and totals drop by one, or the row goes with its last unit. */
    private fun takeOneUnit(item: OrderItem) {
        // Example: 3 units at price 2 with addons worth 0.5 per unit and no instruction price
        // become 2 units with sub_total 4 and total 5.
        if (item.quantity <= 1) return appDatabase.orderItemDao().delete(item)
        item.quantity -= 1
        item.sub_total = item.price * item.quantity
        item.addons_price = getAddonPrice(item) * item.quantity
        item.ingredients_price = getIngredientPrice(item) * item.quantity
        item.total = item.sub_total + item.addons_price + item.ingredients_price + (item.instruction_price * item.quantity)
        appDatabase.orderItemDao().update(item)
    }

    /** The addon and ingredient rows of an item, copied to a new row split off it. */
    private fun copyExtras(from: Int, to: Long) {
        // Copies get _id 0 so the database assigns new ids, and point at the new item row.
        appDatabase.orderItemAddonDao().insertAll(appDatabase.orderItemAddonDao().list(from).map { it.copy(_id = 0, _order_item_id = to.toInt()) })
        appDatabase.orderItemIngredientDao().insertAll(appDatabase.orderItemIngredientDao().list(from).map { it.copy(_id = 0, _order_item_id = to.toInt()) })
    }

    /**
     * Sums the total of each ingredient row: the loaded list, or the stored rows when that list is
     * empty. The list must not be null. Rows of 0.5 and 0.25 give 0.75, which callers multiply by
     * the quantity.
     */
    private fun getIngredientPrice(selectedItem: OrderItem): Float {
        var ingredientPrice = 0f
        for (selectedIngredientItem in selectedItem.order_item_ingredients!!.ifEmpty { appDatabase.orderItemIngredientDao().list(selectedItem._id) }) {
            ingredientPrice += selectedIngredientItem.total
        }
        return ingredientPrice
    }

    /**
     * Same as getIngredientPrice for the addon rows.
     */
    private fun getAddonPrice(selectedItem: OrderItem): Float {
        var addonPrice = 0f
        for (selectedAddonItem in selectedItem.order_item_addons!!.ifEmpty { appDatabase.orderItemAddonDao().list(selectedItem._id) }) {
            addonPrice += selectedAddonItem.total
        }
        return addonPrice
    }

    /**
     * Routes a checkout action by key. Split opens the split dialog unless the order is already
     * split per person; that check compares "person" with case.
     */
    private fun manageCartItemActionsClick(data: Any, cartCheckoutDialog: Dialog? = null) {
        val menuItem = data as CheckoutMenuItem
        when (menuItem.key) {
            "print_order" -> {
                printOrder(cartCheckoutDialog)
            }
            "split" -> {
                if (!Validators.isNullOrEmpty(order?.split_type) && order!!.split_type.equals(
                        "person",
                        false
                    )
                ) {
                    orderSplitByPersonUI()
                } else {
                    openSplitDialog()
                }
            }

            "discount" -> {
                openDiscountDialog(getString(R.string.discount), DISCOUNT_)
             }
            "send_order" -> {
                sendOrder(cartCheckoutDialog)
            }
        }
    }

    /**
     * Per-person view: hides the cart rows and add-items button and reloads the groups.
     */
    private fun orderSplitByPersonUI() {
        rvCartSelectedItems?.visibility = View.GONE
        clAddItems?.visibility = View.GONE
        fetchSplitOrderOffline(true)
    }

    /* Print order Starts*/
    private fun printOrder(cartCheckoutDialog: Dialog? = null) {
        // Opens the print options with the bill and print-all settings; PrintOrderDismissListener
        // carries out the choice and may close the checkout dialog.
        val dialogFragment = getInstancePrintOptions(
            printBillMainSetting,
            printAllMainSetting
        )
        dialogFragment.show(supportFragmentManager, "print_order")
        dialogFragment.setDialogDismissListener(PrintOrderDismissListener(cartCheckoutDialog, this))
    }

    /**
     * Stores the order, first completing it when auto completion is on and it is reported paid,
     * and frees a dine-in table once the status is "5" or "10". nextMethod runs on the IO
     * dispatcher, unlike updateOrderAsyncTask, so it must not touch views directly.
     */
    fun UpdateOrderStatusAsyncTask(nextMethod: () -> Unit) {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
            if(orderCompleteAuto){
                if(CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid) == 1)
                {
                    order!!.order_status_id = "5"
                    order!!.order_status = "Order Completed"
                }
            }
            appDatabase.orderDao().update(order)
            if (order!!.order_type_id == DINE_IN && !Validators.isNullOrEmpty(order!!.table_id)) {
                if (order!!.order_status_id == "5" || order!!.order_status_id == "10") {
                    val table = appDatabase.tableDao().view(order!!.table_id)
                    table!!.status = vacantStatus!!.status
                    table.locked = false
                    table.last_order_total = 0f
                    table.last_order_id = null
                    table._last_order_id = 0
                    table.last_order_created_at = null
                    table.table_status_id = vacantStatus!!.id
                    appDatabase.tableDao().insert(table)
                    changeMergedTableStatus(table.id)
                }
            }
                nextMethod()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /* Print order Ends*/
    fun createBillPrint(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean) {
        // Bill printing always goes through generatePaymentLink, which may add a payment link
        // first.
        generatePaymentLink(title, kitchenCopy, goBack, updateOrder, true)

    }

    /**
     * For a bill, not a kitchen copy, of a business with is_qr_print_on_bill, asks the server for
     * a payment link and lets PaymentLinkCallback continue the print; otherwise prints at once
     * through createCopy.
     */
    private fun generatePaymentLink(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean, isFromCreateBillPrint: Boolean) {
        try {
            if (!kitchenCopy && selectedBusiness.is_qr_print_on_bill) {
                    runOnUiThread{progressBarDialog!!.show()}
                lifecycleScope.launch(Dispatchers.IO) {
                    val retrofit = RetrofitClientInstance.retrofitInstance
                    val apiService = retrofit?.create(InterfaceAPI::class.java)
                    val call = apiService?.generatePaymentLink(paymentLinkParams())
                    call?.enqueue(PaymentLinkCallback(this@NewOrder, title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint))
                }
            } else {
                createCopy(title, kitchenCopy, goBack, updateOrder, isFromCreateBillPrint)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request fields for the payment link: the order total as Float text (12.5f gives "12.5"), the
     * order's unique_id as order_id, qr "1", business name, id and statement texts, the
     * publishable key chosen in initViews, and the token from getUserFCMToken as device_id.
     */
    private fun paymentLinkParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["phone"] = ""
        params["publishkey"] = toNonNullString(stripe_public_key)
        params["amount"] = order!!.total.toString()
        params["name"] = toNonNullString(selectedBusiness.name)
        params["business_id"] = selectedBusiness.id.toString()
        params["order_id"] = order!!.unique_id
        params["qr"] = "1"
        params["device_id"] = toNonNullString(myPreferences.getUserFCMToken())
        params["description"] = toNonNullString(selectedBusiness.statement_description)
        params["descriptor"] = toNonNullString(selectedBusiness.statement_descriptor)
        return params
    }

    /* Send order Starts*/
    private fun sendOrder(cartCheckoutDialog: Dialog? = null) {
        // With exactly one send option enabled it skips the dialog, closes the checkout and sends
        // that action; otherwise it shows the send dialog. With only is_sendorderupdate on, the
        // pair is (1, "3"), an Updated Order ticket.
        val stringPair = isOnlyOneItemInSendOrder()
            if(stringPair.first == 1)
            {
                cartCheckoutDialog?.dismiss()
                printKitchenCopy(stringPair.second)
            }else{
                showSendOrderDialog(cartCheckoutDialog)
            }
    }

    /**
     * The dialog gets all four send settings; KitchenCopyDismissListener handles the choice.
     */
    private fun showSendOrderDialog(cartCheckoutDialog: Dialog? = null) {
        val dialogFragment = getInstanceSendOrder(
            sendOrderMainSetting, sendOrderUpdateMainSetting, sendDupOrderMainSetting, sendDupOrderUpdateMainSetting
        )
        dialogFragment.show(supportFragmentManager, "send_order")
        dialogFragment.setDialogDismissListener(KitchenCopyDismissListener(cartCheckoutDialog, this))
    }

    /**
     * Records the send action on the order, stores the recalculated order, then prints prep
     * tickets when send_order_action is "prep_ticket": "1" Full Order, "2" Duplicate Order, "3"
     * Updated Order and "4" Duplicate Updated Order, the last two with updateOrder true. Any other
     * case leaves the screen.
     */
    fun printKitchenCopy(actionId: String) {
        myPreferences.saveIsPrintBill(true)
        // With an action id set, later reloads give an unpaid order status "2", "Order Taken"
        // rather than "Taking Order".
        order!!.order_action_id = actionId
        updateOrderAsyncTask {
            if (sendOrderActionSetting != null && sendOrderActionSetting!!.value.equals("prep_ticket", ignoreCase = true)) {
                if (order!!.order_action_id == "1") {
                    createCopy("Full Order", true, true, false, false)
                } else if (order!!.order_action_id == "2") {
                    createCopy("Duplicate Order", true, true, false, false)
                } else if (order!!.order_action_id == "3") {
                    createCopy("Updated Order", true, true, true, false)
                } else if (order!!.order_action_id == "4") {
                    createCopy("Duplicate Updated Order", true, true, true, false)
                } else {
                    onBackPressed()
                }
            } else {
                onBackPressed()
            }
        }
    }

    /* Send order Ends*/
    fun createCopy(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean, isFromCreateBillPrint: Boolean) {
        // createBillPrintCopy serves the bill-print callers (createBillPrint, createPrint);
        // printBill serves the kitchen send path.
        if (isFromCreateBillPrint) {
            createBillPrintCopy(title, kitchenCopy, goBack, updateOrder)
        } else {
            printBill(title, kitchenCopy, goBack, updateOrder)
        }
    }

    /**
     * Prints prep tickets or the bill on the default printer and leaves the screen when goBack is
     * set; without a printer model it shows the toast and still leaves when asked.
     */
    private fun createBillPrintCopy(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean) {
        try {
            if (defaultPrinter != null && defaultPrinter!!.printer_model_name != null) {
                if (kitchenCopy) {
                    prepLocationSenderAsync(title, updateOrder) {
                        if (goBack) {
                            onBackPressed()
                        }
                        null
                    }
                } else {
                    orderItemsPrintBlockAsync("") {
                        if (goBack) {
                            onBackPressed()
                        }
                        null
                    }

                }
            } else {
                //show no default printer assigned error message
                showToastInPostExecute(false)
                if (goBack) {
                    onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Like createBillPrintCopy, but leaves only when the order is reported paid or a title was
     * given; an untitled print of an unpaid order stays on screen.
     */
    private fun printBill(title: String, kitchenCopy: Boolean, goBack: Boolean, updateOrder: Boolean) {
        try {
            if (defaultPrinter != null && defaultPrinter!!.printer_model_name != null) {
                if (kitchenCopy) {
                    prepLocationSenderAsync(title, updateOrder) {
                        if (goBack) {
                            if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1 || !Validators.isNullOrEmpty(
                                    title
                                )
                            ) {
                                onBackPressed()
                            }
                        }
                        null
                    }
                } else {
                    orderItemsPrintBlockAsync("") {
                        if (goBack) {
                            if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1 || !Validators.isNullOrEmpty(
                                    title
                                )
                            ) {
                                onBackPressed()
                            }
                        }
                        null
                    }
                }
            } else {
                //show no default printer assigned error message
                showToastInPostExecute(false)
                if (goBack) {
                    if (CommonFunctions.orderPaymentStatus(order!!.total, order!!.total_paid) == 1 || !Validators.isNullOrEmpty(
                            title
                        )
                    ) {
                        onBackPressed()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Leaves the screen once the bill is printed if the order is fully paid or a message was given
    private fun printBillFinish1(from_pay: Boolean,context: NewOrder,message: String){
        if (from_pay && ((CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1) || !Validators.isNullOrEmpty(message))){
            onBackPressed()
        }

    }

    private fun printBillFinish2(from_pay: Boolean,context: NewOrder,message: String){
        if (from_pay && ((CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1) || !Validators.isNullOrEmpty(message))){
            onBackPressed()
        }

    }

    /**
     * Leaving always reports RESULT_OK, then updates the table and starts the upload through
     * uploadOrderAndFinish.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()

        try {
            uploadOrderAndFinish()
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * isBackPressed is set before finishing so onStop does not start a second upload.
     */
    private fun uploadOrderAndFinish() {
        try {
            if (progressBarDialog != null){
                if (progressBarDialog!!.isShowing){
                    runOnUiThread {
                        progressBarDialog!!.dismiss()
                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        isBackPressed = true
        uploadOrder()
        finish()
    }

    // Loads the order from the local database in the background, recalculates its
    // totals, status and split handling, and then refreshes the item lists.
    private fun fetchOrderOfflineRxJava() {
        try {
            Observable.fromCallable {
                try {
                    Log.e(" 11 Do in Background", "FetchOrderOfflineAsyncTask")

                    orderWithItems = myApp.appDatabase.orderDao().orderWithItems(_order_id)


                    Log.e(" 22 Do in Background", "FetchOrderOfflineAsyncTask")
                    // Same recalculation as fetchOrderOfflineRxJavaRedirect, except that every
                    // item relation must carry its item, addons and ingredients, and afterwards
                    // only the edit flags are refreshed.
                    if (orderWithItems != null) {
                        order = orderWithItems!!.order

                        Log.e(" 33 Do in Background", "FetchOrderOfflineAsyncTask")

                        var splitHasException = false

                        if (order!!.split_type != null) {
                            try {
                                appDatabase.orderSplitDao().updatePaidAmount(_order_id)
                            } catch (e: Exception) {
                                splitHasException = true

                                e.printStackTrace()
                            }
                        }

                        // total_paid comes from the stored payments.
                        val total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(_order_id)

                        order!!.total_paid = total_paid

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals(DINE_IN)) {
                                order!!.order_type = "Dine in"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals(COLLECTION)) {
                                order!!.order_type = "Collection"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals(DELIVERY)) {
                                order!!.order_type = "Delivery"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals(BAR)) {
                                order!!.order_type = "Bar"
                            }
                        }

                        if (order!!.order_type_id != null) {
                            if (order!!.order_type_id.equals(WAITING)) {
                                order!!.order_type = "Waiting"
                            }
                        }

                        if (shouldFetchDeliveryCharge) {
                            order!!.delivery_charge = deliveryCharge
                        }

                        Log.e(
                            "deliveryCharge",
                            deliveryCharge.toString() + " " + order!!.delivery_charge
                        )

                        if (serviceChargeVisible) {
                            val services_charges = myApp.findSetting("service_charge_order_type")
                            if (services_charges != null) {


                                val orderTypes = Links.splitCommaList(services_charges.value)
                                for (i in orderTypes.indices) {
                                    val s = orderTypes[i]
                                    if (order!!.order_type.equals(s, ignoreCase = true)) {
                                        serviceChargeEnabled = true
                                        break
                                    } else {
                                        serviceChargeEnabled = false
                                    }
                                }
                            }
                        }

                        if (!Validators.isNullOrEmpty(order!!.table_id)) {
                            val table =
                                appDatabase.tableDao().view(order!!.table_id)!!
                            order!!.table_number = table.number
                        }

                        order!!.order_payments = orderWithItems!!.orderPayments as ArrayList
                        order!!.order_splits = orderWithItems!!.orderSplits as ArrayList

                        if (splitHasException) {
                            for (_orderSplit in order!!.order_splits!!) {
                                val paid_amount =
                                    appDatabase.orderPaymentDao()
                                        .getSplitTotalPaidAmount(
                                            _order_id,
                                            _orderSplit._id
                                        )

                                _orderSplit.paid_amount = paid_amount


                                appDatabase.orderSplitDao().update(_orderSplit)
                            }
                        }
                        order!!.order_items = ArrayList()
                        orderItems.clear()
                        val orderItemSplits: MutableMap<OrderSplit, MutableList<OrderItem>> =
                            HashMap()

                        for (orderItemWithAddon in orderWithItems!!.orderItems!!) {
                            val orderItem = orderItemWithAddon.orderItem!!
                            orderItem.order_item_addons = (
                                orderItemWithAddon.orderItemAddons as ArrayList
                            )
                            orderItem.order_item_ingredients = (
                                orderItemWithAddon.orderItemIngredients as ArrayList
                            )
                            if (order!!.order_items != null) {
                                order!!.order_items!!
                                    .add(orderItem)
                            }
                            if (orderItem!!._order_split_id == 0) {
                                orderItems.add(orderItem)
                            } else {
                                val orderSplit1 = OrderSplit()
                                orderSplit1._id = orderItem._order_split_id

                                var orderSplit1Items: MutableList<OrderItem> = ArrayList()

                                unique_id = (if (selectedSplit != null) {
                                    selectedSplit!!.unique_id
                                } else {
                                    null
                                }).toNonNullString()

                                if (selectedSplit != null) if (orderSplit1!!._id ==
                                    selectedSplit!!._id
                                ) {
                                    if (orderItemSplits.containsKey(orderSplit1)) {
                                        orderSplit1Items = orderItemSplits[orderSplit1]!!
                                    }
                                    orderSplit1Items.add(orderItem)
                                }
                                orderItemSplits[orderSplit1] = orderSplit1Items
                            }
                        }

                        orderItems.reverse()

                        if (!Validators.isNullOrEmpty(order!!.split_type)) {
                            if (order!!.split_type
                                    .equals("order_item", ignoreCase = true)
                            ) {
                                objects.clear()
                                objects.addAll(orderItems)

                                for ((orderItemSplit, value) in orderItemSplits) {
                                    val splitWithItems = value

                                    val split1 = appDatabase.orderSplitDao()
                                        .view(orderItemSplit._id)

                                    if (selectedSplit != null) if (split1!!._id ==
                                        selectedSplit!!._id
                                    ) {
                                        split1.selected = true
                                    }

                                    LogUtils.e("ONREFRESH : SPLIT: " + Gson().toJson(split1))

                                    objects.add(split1!!)
                                    objects.addAll(splitWithItems)
                                }
                            } else {
                                objects.clear()
                                objects.addAll(orderItems)
                            }
                        } else {
                            objects.clear()
                            objects.addAll(orderItems)
                        }

                        order!!.customer = (
                            myApp.appDatabase.customerDao().view(
                                order!!._customer_id
                            )
                        )
                        if (order!!.customer == null) {
                            order!!.customer = (
                                appDatabase.customerDao()
                                    .view(order!!.customer_id)
                            )
                        }

                        if (order!!.service_charge == 0f) {
                            Log.e("serviceChargeEnabled", " " + serviceChargeEnabled)

                            if (serviceChargeEnabled) {
                                if (serviceChargeAutoMode) {
                                    val value = serviceChargeSetting!!.value!!.toFloat()

                                    // Uses the order's own subtotal, because cartSubTotal is
                                    // reassigned from the order only further down. For example, a
                                    // subtotal of 40 at 10 gives 4. When the charge is enabled but
                                    // not in auto mode, the previous cartServiceCharge is kept.
                                    cartServiceCharge =
                                        if (serviceChargeTypeSetting!!.value.equals(
                                                "flat",
                                                ignoreCase = true
                                            )
                                        ) {
                                            value
                                        } else {
                                            if (value > 0) {
                                                (order!!.sub_total * value / 100)
                                            } else {
                                                0f
                                            }
                                        }
                                }
                            } else {
                                cartServiceCharge = 0f
                            }
                        } else {
                            cartServiceCharge = order!!.service_charge
                        }

                        if (order!!.split_type != null) {
                            if (order!!.split_type
                                    .equals("order_item", ignoreCase = true)
                            ) {
                                cartServiceCharge = 0f
                                discountEnabled = false
                                gratuityEnabled = false
                            }
                        }
                        order!!.service_charge = cartServiceCharge

                        cartSubTotal = order!!.sub_total

                        cartDiscount = order!!.discount
                        cartGratuity = order!!.gratuity

                        if (discountEnabled) {
                            val discountDao =
                                appDatabase.discountDao()

                            val current_day = "%" + myApp.current_day + "%"
                            val type = "%" + order!!.order_type_id + "%"

                            val eligibleDiscounts = discountDao.eligibleDiscounts(
                                current_day,
                                type,
                                order!!.sub_total,
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd"),
                                CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd")
                            )!!
                            if (eligibleDiscounts.isNotEmpty()) {
                                val discount = eligibleDiscounts[0]

                                autoDiscountApplied = false

                                if (!Validators.isNullOrEmpty(discount!!.discount_type) && discount.discount_type
                                        .equals("flat", ignoreCase = true)
                                ) {
                                    cartDiscount =
                                        if (cartSubTotal > 0) discount.discount
                                                else 0f
                                    autoDiscountApplied = true
                                }
                                if (!Validators.isNullOrEmpty(discount.discount_type) && discount.discount_type
                                        .equals("percentage", ignoreCase = true)
                                ) {
                                    cartDiscount =
                                        if (cartSubTotal > 0) (cartSubTotal * discount.discount / 100)
                                                else
                                                0f
                                    autoDiscountApplied = true
                                }
                            } else {
                                if (autoDiscountApplied) {
                                    cartDiscount = 0f
                                }
                            }
                        }

                        order!!.discount = cartDiscount
                        
                        // Example: sub_total 20, gratuity 0, service charge 2, delivery 3 and
                        // discount 1 give 24.
                        order!!.total = (
                            order!!.sub_total +
                                    order!!.gratuity + order!!.service_charge +
                                    order!!.delivery_charge - order!!.discount
                        )

                        // Same status ladder as the redirecting reload.
                        if (!order!!.order_status_id
                                .equals("5") && !order!!.order_status_id.equals("10")
                        ) {
                            if (order!!.total == 0f) {
                                order!!.order_status_id = "1"
                                order!!.order_status = "Taking Order"
                            } else {
                                if (CommonFunctions.orderPaymentStatus(
                                        order!!.total,
                                        order!!.total_paid
                                    )
                                    == 1
                                ) {

                                    if (orderCompleteAuto) {
                                        order!!.order_status_id = "5"
                                        order!!.order_status = "Order Completed"
                                    } else {
                                        if (!order!!.order_status_id.equals("6")) {
                                            order!!.order_status_id = "4"
                                            order!!.order_status = "Order Paid"
                                        }
                                    }
                                } else {
                                    if (order!!.total_paid > 0) {
                                        order!!.order_status_id = "7"
                                        order!!.order_status = "Part Payment Received"
                                    } else {
                                        if (Validators.isNullOrEmpty(order!!.order_action_id)) {
                                            order!!.order_status_id = "1"
                                            order!!.order_status = "Taking Order"
                                        } else {
                                            if (!order!!.order_status_id.equals("3")) {
                                                order!!.order_status_id = "2"
                                                order!!.order_status = "Order Taken"
                                            }
                                        }
                                    }
                                }
                            }

                            LogUtils.e("Updating TABLE onrefresh order status " + order!!.order_status)
                            order!!.updated_at = (
                                CommonFunctions.convertMsToDesiredFormat(
                                    System.currentTimeMillis(),
                                    PHP_DATE_TIME_FORMAT_ZULU
                                )
                            )
                        }

                        myApp.appDatabase.orderDao().update(order)

                        myApp.setOrderItems(orderItems)

                        runOnUiThread {
                            if (productsAdapter != null) {
                                productsAdapter!!.notifyDataSetChanged()
                            }
                            if (searchProductsAdapter != null) {
                                searchProductsAdapter!!.notifyDataSetChanged()
                            }
                        }

                        // Same voucher rule as the redirecting reload.
                        val paymentMethod =
                            appDatabase.paymentMethodDao().view("5")

                        if (order!!.split_type == null && paymentMethod != null && !paymentMethod.disabled) {
                            val orderPayment = appDatabase.orderPaymentDao()
                                .findByMethod(_order_id, "5")

                            voucherPaymentsEnabled = (orderPayment == null)
                            voucherPaymentDone = (orderPayment != null)

                            if (orderPayment != null) {
                                voucherPaymentDoneAmount = orderPayment.amount
                            }
                        } else {
                            voucherPaymentsEnabled = false
                        }

                        // The local flag is copied to the field below.
                        var shouldOpenSplitScreen = false
                        if (!Validators.isNullOrEmpty(order!!.split_type)) {
                            if (order!!.split_type.equals("order_item", true)) {
                                val nonSplitedItemsCount = appDatabase.orderItemDao()
                                    .listNonSplitItemsCount(_order_id)
                                if (nonSplitedItemsCount > 0) {
                                    shouldOpenSplitScreen = true
                                } else {
                                    shouldOpenSplitScreen = false
                                }
                            } else {
                                shouldOpenSplitScreen = false
                            }
                        } else {
                            shouldOpenSplitScreen = false
                        }

                        this.shouldOpenSplitScreen = shouldOpenSplitScreen

                        // Orders split per person are never editable; others only until fully paid
                        var canEditOrder = false

                        if (Validators.isNullOrEmpty(order!!.split_type)
                            || !order!!.split_type.equals("person", true)
                        ) {
                            if (CommonFunctions.orderPaymentStatus(
                                    order!!.total,
                                    order!!.total_paid
                                ) != 1
                            ) {
                                canEditOrder = true
                            }
                        }

                        this.canEditOrder = canEditOrder
                    }
                }
                catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                // Always emits true, even when no order was found or a NumberFormatException cut
                // the work short, so onNext runs every time and has to check order itself.
                return@fromCallable true
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {}

                    // onNext only refreshes the rows' edit flags; the views are not redrawn here.
                    override fun onNext(success: Boolean) {
                        try {
                            if (order != null) {
                                updateEditOrderItems(canEditOrder)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        showCustomToast(this@NewOrder, "Could not load order")
                    }

                    override fun onComplete() {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gets the delivery charge for the order customer's distance. Offline, nextThing runs at once
     * and the stored charge stands; exceptions from it are logged.
     */
    fun fetchDeliveryCharge(nextThing: Callable<Void>?) {
        try {
            when (isNetworkConnected(myApp)) {
                false -> {
                    try {
                        nextThing?.call()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }

                else -> {
                    runOnUiThread {
                        progressBarDialog!!.show()
                    }
                    // Online, nextThing is not called here; FetchDeliveryChargeCallback runs it once
                    // the request answers.
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The distance is sent as the text stored on the customer, for example
                        // "3.2".
                        RetrofitClientInstance.retrofitInstance?.create(InterfaceAPI::class.java)
                            ?.fetchDeliveryCharge(
                                this@NewOrder.order?.customer?.distance.toNonNullString()
                            )?.enqueue(
                                FetchDeliveryChargeCallback(
                                    this@NewOrder,
                                    nextThing
                                )

                            )
                    }
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores an edited customer and links it to the order on the IO dispatcher, then runs
     * nextMethod on the main thread. For dine-in the guest count goes to both order and customer.
     * order.customer must be set, since the distance is copied into it.
     */
    fun updateCustomerAsynTask(customer: Customer, noOfGuest: Int, nextMethod: () -> Unit) {

        lifecycleScope.launch(Dispatchers.IO) {

            if (order!!.order_type_id == DINE_IN) {
                order!!.no_guest = "$noOfGuest"
                customer.no_guest = noOfGuest
            }

            if (customer._id == 0)
                customer._id = appDatabase.customerDao().insert(customer).toInt()
            else
                appDatabase.customerDao().update(customer)

            Log.e("Distance", " " + customer.distance)
            order!!._customer_id = customer._id
            order!!.customer_id = customer.id
            order!!.customer_name = customer.name
            order!!.customer!!.distance = customer.distance

            order!!.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)

            appDatabase.orderDao().update(order)


            Log.e("Distance", " " + order!!.customer!!.distance)

            // Delivery orders have their charge applied on later reloads.
            shouldFetchDeliveryCharge = (order!!.order_type_id == DELIVERY)

            withContext(Dispatchers.Main) {
                nextMethod()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission answers go to the payment flow while one is running.
        orderPaymentManage?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    // Counts the enabled send-order settings and returns the action id of the last enabled one.
    private fun isOnlyOneItemInSendOrder(): Pair<Int, String> {
        var count = 0
        var tempId = ""
        if (sendOrderMainSetting != null) {

            // A setting counts as on for "true" in any case or exactly "1". Example: is_sendorder
            // "TRUE" and is_sendduplicateorder "1" give (2, "2"), so the dialog is shown.
            if (!sendOrderMainSetting?.value.equals("true", true)) {
                if (sendOrderMainSetting?.value == "1") {
                    tempId = "1"
                    count++
                }
            } else {
                tempId = "1"
                count++
            }

        }
        if (sendOrderUpdateMainSetting != null) {
            if (!sendOrderUpdateMainSetting?.value.equals("true", true)) {
                if (sendOrderUpdateMainSetting?.value == "1") {
                    tempId = "3"
                    count++
                }
            } else {
                tempId = "3"
                count++
            }

        }
        if (sendDupOrderMainSetting != null) {
            if (!sendDupOrderMainSetting?.value.equals("true", true)) {
                if (sendDupOrderMainSetting?.value == "1") {
                    tempId = "2"
                    count++
                }
            } else {
                tempId = "2"
                count++
            }

        }
        if (sendDupOrderUpdateMainSetting != null) {
            if (!sendDupOrderUpdateMainSetting?.value.equals("true", true)) {
                if (sendDupOrderUpdateMainSetting?.value == "1") {
                    tempId = "4"
                    count++
                }
            } else {
                tempId = "4"
                count++
            }

        }

        return Pair(count, tempId)
    }

    ////////////////////////Other Methods///////////////////

    // Prep Location Sender
    fun prepLocationSenderAsync(
        title: String?,
        updatedOrder: Boolean,
        nextThing: Callable<Void?>?
    ) {

        // Items per prep location; filled on the IO dispatcher and read by PrepLocationSender.
        val prepOitsList = HashMap<PrepLocation, List<OrderItem>>()
        // Database work runs on IO. The result is always handed to PrepLocationSender on
        // the main thread, even after an exception.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val print: MutableList<PrepLocation> =
                    appDatabase.prepLocationDao().list()
                var orderItems1: MutableList<OrderItem>?
                var orderItems2: MutableList<OrderItem>
                var orderItems3: MutableList<OrderItem>?
                for (prepLocation in print) {
                    orderItems2 = ArrayList()
                    // All items sent to this prep location
                    orderItems3 = ArrayList()
                    // Items with the price of the order type
                    val orderItemSectionTypes = ArrayList<OrderItem>()
                    val orderItems: MutableList<OrderItem> =
                        ArrayList()
                    val orderItemsAddons: List<OrderItem>?
                    if (updatedOrder) {
                        // updatedOrder picks the kitchen variants of the queries; the product
                        // query follows the order's type label, with Collection, Delivery and
                        // Waiting each having their own and anything else the general one.
                        if (order!!.order_type.equals("Collection", ignoreCase = true)) {
                            orderItems1 =
                                appDatabase.orderItemDao()
                                    .orderItemProductForPrepLocationsCollectionKitchen(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                    else {
                        if (order!!.order_type.equals("Delivery", ignoreCase = true)) {
                            orderItems1 =
                                appDatabase.orderItemDao()
                                    .orderItemProductForPrepLocationsDeliveryKitchen(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                        else {
                            if (order!!.order_type
                                    .equals("Waiting", ignoreCase = true)
                            ) {
                                orderItems1 =
                                    appDatabase.orderItemDao()
                                        .orderItemProductForPrepLocationsBanquetKitchen(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                            else {
                                orderItems1 =
                                    appDatabase.orderItemDao()
                                        .orderItemProductForPrepLocationsKitchen(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                        }
                    }
                        orderItemsAddons = appDatabase.orderItemDao()
                            .orderItemsForPrepLocationsKitchen(order!!._id, prepLocation.id)
                    } else {
                        if (order!!.order_type.equals("Collection", ignoreCase = true)) {
                            orderItems1 =
                                appDatabase.orderItemDao()
                                    .orderItemProductForPrepLocationsCollection(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                    else {
                        if (order!!.order_type.equals("Delivery", ignoreCase = true)) {
                            orderItems1 =
                                appDatabase.orderItemDao()
                                    .orderItemProductForPrepLocationsDelivery(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                        else {
                            if (order!!.order_type.equals("Waiting", ignoreCase = true)) {
                                orderItems1 =
                                    appDatabase.orderItemDao()
                                        .orderItemProductForPrepLocationsBanquet(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                            else {
                                orderItems1 =
                                    appDatabase.orderItemDao()
                                        .orderItemProductForPrepLocations(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                        }
                    }
                        orderItemsAddons = appDatabase.orderItemDao()
                            .orderItemsForPrepLocations(order!!._id, prepLocation.id)
                    }

                    // Rows from the addon query are added to the ticket as they are.
                    if (!orderItemsAddons.isNullOrEmpty()) {
                        orderItems3.addAll(orderItemsAddons)
                    }
                    val orderItems4 = ArrayList<OrderItem>()
                    orderItems4.addAll(orderItems1!!)
                    // Set Order Item Price
                    if (!Validators.isNullOrEmpty(order!!.order_type)) {
                        // Each product row gets the price for the order type label: collection and
                        // takeaway use takeaway_price, waiting waiting_price, delivery
                        // delivery_price, anything else price; its server id is refreshed from the
                        // stored row.
                        orderItemSectionTypes.clear()
                        for (orderItemSectionType in orderItems1) {
                            var orderItemPrice = OrderItem()
                            for (orderItemPriceBrauDuplicate in orderItems4) {
                                if (orderItemPriceBrauDuplicate._id == orderItemSectionType._id) {

                                    // Set Order Item Price
                                    if (order!!.order_type.equals("collection", ignoreCase = true)) {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.takeaway_price
                                    } else if (order!!.order_type.equals(
                                            "takeaway",
                                            ignoreCase = true
                                        )
                                    ) {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.takeaway_price
                                    } else if (order!!.order_type.equals(
                                            "waiting",
                                            ignoreCase = true
                                        )
                                    ) {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.waiting_price
                                    } else if (order!!.order_type.equals(
                                            "delivery",
                                            ignoreCase = true
                                        )
                                    ) {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.delivery_price
                                    } else {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.price
                                    }

                                    // Order Item
                                    val orderItem =
                                        appDatabase.orderItemDao()
                                            .view(orderItemPriceBrauDuplicate._id)
                                    if (orderItem != null) {
                                        orderItemPriceBrauDuplicate.id = orderItem.id
                                    }
                                    orderItemPrice = orderItemPriceBrauDuplicate
                                }
                            }
                            orderItemSectionTypes.add(orderItemPrice)
                        }
                    }

                    if (orderItemSectionTypes.size > 0) orderItems3.addAll(orderItemSectionTypes)
                    // Every row on a ticket is marked sent and its sent_to_kitchen_quantity reset
                    // to 0 in the database; the in-memory copy keeps the old quantity in
                    // sent_to_kitchen_quantity_for_local_use for an updated order, else 0.
                    if (orderItems3.size > 0) {
                        prepOitsList[prepLocation] = orderItems3

                        // Update Order Item
                        for (oi in orderItems3) {
                            val positive = oi.sent_to_kitchen_quantity
                            oi.sent_to_kitchen = true
                            oi.sent_to_kitchen_quantity = 0
                            appDatabase.orderItemDao().update(oi)
                            if (updatedOrder) {
                                oi.sent_to_kitchen_quantity_for_local_use = positive
                            } else {
                                oi.sent_to_kitchen_quantity_for_local_use = 0
                            }
                        }
                    }

                    // Set Order Item Ingredients
                    for ((_, value) in prepOitsList) {
                        // Ingredients and addons are loaded for every location collected so far,
                        // so earlier locations are loaded again on each pass.
                        val currentSection = value as ArrayList<OrderItem>
                        for (oi in currentSection) {
                            oi.order_item_ingredients =
                                appDatabase.orderItemIngredientDao().list(oi._id) as ArrayList
                        }
                    }

                    // Set Order Item Addons
                    for ((_, value) in prepOitsList) {
                        val currentSection = value as ArrayList<OrderItem>
                        for (oi in currentSection) {
                            oi.order_item_addons =
                                appDatabase.orderItemAddonDao().list(oi._id) as ArrayList
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // PrepLocationSender runs even after an exception, with whatever was collected.
            withContext(Dispatchers.Main) {
                PrepLocationSender(
                    prepOitsList,
                    this@NewOrder,
                    toNonNullString(title),
                    nextThing
                ).run()
            }
        }

    }

    // Show Toast PostExecute Method
     fun showToastInPostExecute(isBluetooth: Boolean) {
        // Shows a printer error toast on the UI thread unless the activity is finishing: "No
        // bluetooth device found." for isBluetooth, else "No printer model found".
        try {
            runOnUiThread {
                if (!isFinishing) {
                    try {
                        if (!isBluetooth) {
                            ToastUtils.makeLongToast(this@NewOrder, "No printer model found")
                        } else {
                            ToastUtils.makeLongToast(this@NewOrder, "No bluetooth device found.")
                        }
                    } catch (e: WindowManager.BadTokenException) {
                        Log.e("WindowManagerBad ", e.toString())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Order Items Print Block
    private fun orderItemsPrintBlockAsync(title: String, splitId: Int? = null, nextThing: Callable<Void?>?) {
        // Prints the bill block on the IO dispatcher; splitId is passed on for a group's bill.
        lifecycleScope.launch(Dispatchers.IO) {
            orderItemsPrintBlockAsync(this@NewOrder, splitId, title, nextThing)

        }
    }

    // On Stop
    override fun onStop() {
        super.onStop()
        try {
            LogUtils.e("On Stop $isBackPressed")
            // Starts the uploader when the screen stops without leaving by back, provided the
            // order needs uploading, the device is online and uploadOrder has not started one.
            // Each such stop starts it again.
            if (needToUpload && !isBackPressed && isNetworkConnected(myApp) && !isUploadStarted) {
                LogUtils.e("IF ON Stop $isBackPressed")
                val intent = Intent(this, SingleOrderUploaderService::class.java)
                intent.putExtra("_order_id", _order_id)
                startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Upload Order
    private fun uploadOrder() {
        try {
            Log.e(
                "callChangeTableStatus"
                , "callChangeTableStatus $callChangeTableStatus needToUpload $needToUpload"
            )

            // Updates the order's table through changeTableStatus when callChangeTableStatus is
            // set and the order has a table, then starts the uploader unless needToUpload is
            // false.
            if (callChangeTableStatus) {
                if (order != null && toNonNullString(
                        order!!.table_id
                    ) != ""
                ) {
                    LogUtils.e("TABLE upload order")
                    changeTableStatus(
                        order!!, orderTakenStatus!!.id, "Order Taken"
                    )
                }
            }
            if (needToUpload) {
                isUploadStarted = true
                val intent = Intent(this, SingleOrderUploaderService::class.java)
                intent.putExtra("_order_id", _order_id)
                startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Updates the order's table in the local database from the order's money and status, then
     * uploads it when syncing is automatic and online. Only dine-in and converted orders are
     * handled; a missing table ends the coroutine.
     */
    internal fun changeTableStatus(order: Order, table_status_id: String?, status: String?) {
        try {

            if ((order.order_type_id == DINE_IN).not() && !isConvertOrder) {
                return
            } else {
                LogUtils.e("TABLE order status while changing: ${order.order_status}")

                lifecycleScope.launch(Dispatchers.IO) {
                    val table = appDatabase.tableDao().view(order.table_id) ?: return@launch
                    table.table_status = appDatabase.tableStatusDao()!!.view(table.table_status_id)
                    table.status = if (table.table_status != null) table.table_status!!.status else ""
                    // With a total above 0 and payments: "5" or "10" frees the table and its
                    // merged tables, reported paid gives Served and paid, status 0 gives Order
                    // Taken. Without payments: "5"/"10" frees it, "3" gives Served, no action id
                    // Taking Order, else Order Taken, and a sent payment link forces Order Taken.
                    // Total 40, nothing paid, an action id: Order Taken.
                    if (order.total > 0) {
                        if (order.total_paid > 0) {
                            if (order.order_status_id == "5" || order.order_status_id == "10") {
                                table.status = vacantStatus!!.status
                                table.table_status_id = vacantStatus!!.id
                                table.locked = false
                                changeMergedTableStatus(table.id)
                            } else {
                                if (CommonFunctions.orderPaymentStatus(order.total, order.total_paid) == 1) {
                                    table.status = servedPaidStatus!!.status
                                    table.table_status_id = servedPaidStatus!!.id
                                } else if (CommonFunctions.orderPaymentStatus(order.total, order.total_paid) == 0) {
                                    table.table_status_id = orderTakenStatus!!.id
                                    table.status = orderTakenStatus!!.status
                                }
                            }
                        } else {
                            if (order.order_status_id == "5" || order.order_status_id == "10") {
                                table.status = vacantStatus!!.status
                                table.table_status_id = vacantStatus!!.id
                                table.locked = false
                                changeMergedTableStatus(table.id)
                            } else if (order.order_status_id == "3") {
                                table.status = servedStatus!!.status
                                table.table_status_id = servedStatus!!.id
                            } else {
                                if (Validators.isNullOrEmpty(order.order_action_id)) {
                                    LogUtils.e("In Taking order")
                                    table.table_status_id = takingOrderStatus!!.id
                                    table.status = takingOrderStatus!!.status
                                } else {
                                    LogUtils.e("In Order taken")
                                    table.table_status_id = orderTakenStatus!!.id
                                    table.status = orderTakenStatus!!.status
                                }
                            }
                            if (myApp.isPaymentLinkSent){
                                table.table_status_id = orderTakenStatus!!.id
                                table.status = orderTakenStatus!!.status
                            }
                        }
                    } else {
                        if (order.order_status_id == "5" || order.order_status_id == "10") {
                            table.status = vacantStatus!!.status
                            table.table_status_id = vacantStatus!!.id
                            table.locked = false
                            changeMergedTableStatus(table.id)
                        } else {
                            table.status = takingOrderStatus!!.status
                            table.table_status_id = takingOrderStatus!!.id
                        }
                        if (myApp.isPaymentLinkSent){
                            table.table_status_id = orderTakenStatus!!.id
                            table.status = orderTakenStatus!!.status
                        }
                    }
                    table.updater_id = myPreferences.loggedInUser?.id
                    // The order is left, so its table is no longer locked to this till.
                    table.locked = false
                    LogUtils.e("Table Updating ?: number:${table.number} & ID:${table.id} & status:${table.status} &statusId:${table.table_status_id}")
                    // A converted order that is no longer dine-in always leaves its table vacant.
                    if ((order.order_type_id == DINE_IN).not() && isConvertOrder) {
                        table.table_status_id = vacantStatus!!.id
                        table.status = vacantStatus!!.status
                    }

                    appDatabase.tableDao().insert(table)

                    // The result of the upload is ignored.
                    if ("auto".equals(myApp.myPreferences.orderSyncMode, ignoreCase = true) && isNetworkConnected(myApp)) {
                        RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)
                            ?.updateTableStatus(table.id.toNonNullString(), table)
                            ?.enqueue(changeTableStatusCallback())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callback that ignores both outcomes, for uploads whose result is not needed.
     */
    private fun <T> changeTableStatusCallback(): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
        }
    }

    /**
     * Prints through createCopy's bill-print path.
     */
    internal fun createPrint(
        title: String,
        kitchenCopy: Boolean,
        goBack: Boolean,
        updateOrder: Boolean
    ) {
        createCopy(title, kitchenCopy, goBack, updateOrder, true)
    }

    /**
     * Prints once per payment: the flag is cleared before anything prints, so later calls do
     * nothing until initPayment arms it again. A split order prints the group just paid; other
     * orders follow afterPaymentPrintOptions.
     */
    internal fun printAfterPayment() {
        Log.e("needToPrint", "printAfterPayment ${myApp.needToPrint}")
        if (myApp.needToPrint) {
            myApp.needToPrint = false
            val order_action = ""
            when {
                !Validators.isNullOrEmpty(order?.split_type) -> {
                    createSplitPrint(_order_split_id_after_payment)
                }

                !Validators.isNullOrEmpty(order_action) -> {
                    when {
                        order_action.equals("full_order", ignoreCase = true) -> {
                            createPrint("Full Order", true, true, false)
                        }

                        order_action.equals("duplicate_order", ignoreCase = true) -> {
                            createPrint("Duplicate Order", true, true, false)
                        }

                        order_action.equals("updated_order", ignoreCase = true) -> {
                            createPrint("Updated Order", true, true, false)
                        }

                        order_action.equals("duplicate_updated_order", ignoreCase = true) -> {
                            createPrint("Duplicate Updated Order", true, true, false)
                        }

                        order_action.equals("print_all", ignoreCase = true) -> {
                            if (defaultPrinter!=null && defaultPrinter!!.printer_model_name!=null){
                                prepLocationSenderAsync("",false) {
                                    Thread.sleep(200)
                                    createBillPrint("", false, true, false)
                                    null
                                }
                            }else{
                                showToastInPostExecute(false)
                                Thread.sleep(200)
                                createBillPrint("", false, true, false)
                            }
                        }

                        order_action.equals("print_bill", ignoreCase = true) -> {
                            createBillPrint("print_bill", false, true, false)
                        }

                        else -> {
                            onBackPressed()
                        }
                    }
                }

                else -> {
                    afterPaymentPrintOptions()
                }
            }
        }
    }

    /**
     * Chooses printing after a payment from settings. In auto mode (pay_bill_action_type exactly
     * "auto"), "both" sends the prep ticket without leaving and then prints the bill and leaves,
     * "bill" prints the bill, "prep_ticket" the prep ticket, and anything else leaves. Otherwise
     * the user is asked, with the same values compared ignoring case.
     */
    private fun afterPaymentPrintOptions() {
        try {
            if (payBillActionModeSetting != null && payBillActionModeSetting!!.value == "auto") {
                // Auto mode compares with case, so a partial_payment_print of "No" does not skip
                // printing here.
                if (order!!.order_status == "Part Payment Received" && order!!.order_status_id == "7" && partialPaymentPrint != null &&
                    partialPaymentPrint!!.value == "no"
                ) {
                    Log.e("NewOrderActivity", "No need to print part payment when set to false from backend ")
                    return
                }
                if (payBillActionSetting != null && payBillActionSetting!!.value == "both") {
                    createPrint("", true, false, false)
                    createPrint("", false, true, false)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value == "bill") {
                    createPrint("", false, true, false)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value == "prep_ticket") {
                    createPrint("", true, true, false)
                } else {
                    onBackPressed()
                }
            } else {
                if (order!!.order_status.equals("Part Payment Received", ignoreCase = true) && order!!.order_status_id == "7" && partialPaymentPrint != null &&
                    partialPaymentPrint!!.value.equals("no", ignoreCase = true)
                ) {
                    Log.e("NewOrderActivity", "No need to print part payment when set to false from backend ")
                    return
                }
                if (payBillActionSetting != null && payBillActionSetting!!.value.equals("both", ignoreCase = true)) {
                    askForPrintLocation(true)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value.equals("bill", ignoreCase = true)) {
                    askForPrintLocation(true)
                } else if (payBillActionSetting != null && payBillActionSetting!!.value.equals("prep_ticket", ignoreCase = true)) {
                    askForPrintLocation(false)
                } else {
                    onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With billPrint true, Confirm sends the prep tickets, then prints the bill and goes back. With
     * false, Confirm prints the prep ticket and goes back. Cancel goes back.
     */
    internal fun askForPrintLocation(billPrint: Boolean) {
        try {
            var messge = "Do you want to print bill receipt?"
            if (!billPrint)
                messge = "Do you want prep ticket?"

            openConfirmationWithCallbackDialog(
                "Print",
                messge,
                "Cancel",
                "Confirm",
                false, false, {
                    if (billPrint) {
                        // The 200 ms pause sits between the prep tickets and the bill.
                        prepLocationSenderAsync("",false) {
                            Thread.sleep(200)
                            createBillPrint("", false, true, false)
                            null
                        }
                    } else {
                        createPrint("", true, true, false)
                    }
                }, {
                    onBackPressed()
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Prints the bill of the given group and leaves the screen only once the whole order is
     * reported paid; without a printer model it shows the toast.
     */
    private fun createSplitPrint(_split_id: Int) {
        try {
            if (defaultPrinter!=null && defaultPrinter!!.printer_model_name!=null){
                orderItemsPrintBlockAsync("",_split_id){
                    if (CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1){
                        onBackPressed()
                    }
                    null
                }
            }else{
                showToastInPostExecute(false)
                if (CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1){
                    onBackPressed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun Throwable.rethrow(): Nothing {
        throw this
    }
}
