/*
 * Collects app-wide constants (string keys, request codes, order-type codes and date patterns) and
 * Android helpers used across screens. The helpers cover string and date conversion, toasts, and
 * dialog builders. Each dialog builder inflates a layout, hides empty parts and reports the user's
 * choice through callbacks. Factory functions pack settings into a fragment's arguments Bundle.
 * Several extension functions have a plain twin under a @JvmName that only delegates, so Java
 * callers can reach them. Dialog helpers touch views and must run on the main thread;
 * openTableSelectionDialog alone launches background work, loading tables on IO and posting them
 * back on Main.
 */
package com.ixdavel.mobile.utils

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.location.Location
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.TableListAdapter
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.MiscDialogFragment
import com.ixdavel.mobile.ui.new_order.PrintOptionsDialogFragment
import com.ixdavel.mobile.ui.new_order.SendOrderDialogFragment
import com.ixdavel.mobile.ui.new_order.TipDiscountDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale.getDefault

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val ORDER_OBJECT = "order_object"
const val PORT = 1995
const val QUANTITY_MODIFIED_MINUS = "quantity_modified_minus"
const val QUANTITY_MODIFIED_ADD = "quantity_modified_add"
const val PERMISSION_CODE_LOCATION = 99
const val CODE_ADMIN_LOGOUT=6
/**
 * These are vars, unlike the consts above, so any code may reassign them at runtime, and readers
 * see the current value rather than a compile-time copy.
 */
var DECLINED: String = "Declined"
var APPROVED: String = "Approved"
var EXTERNAL_CARD_READER_PAYMENT: String = "external_card_reader_payment"
var DEL_TIMEFORMAT: String = "yyyy-MM-dd"

val DISCOUNT_ = "discount_"
val GRATITUDE = "gratitude_"
val SERVICE_CHARGE = "service_charge_"
val CARD_READER_PAYMENT_SUCCESS = 9001

/**
 * Order-type codes are kept as numeric strings, so matching needs string equality: "1" equals
 * DINE_IN, but the Int 1 never does.
 */
val DINE_IN = "1"
val COLLECTION = "2"
val DELIVERY = "3"
val BAR = "4"
val WAITING = "5"
val ONLINE_ORDER = "6"
/**
 * Both a real null and the exact text "null" count as empty, so null gives "" and "null" gives "".
 * The check is case-sensitive, so "NULL" is returned unchanged.
 */
fun String?.toNonNullString(): String {
    return if (this == null || this == "null") {
        ""
    } else {
        this
    }
}
/**
 * The extension compiles to a static method taking a String, which would clash with this plain
 * overload on the JVM; the distinct JvmName keeps both and gives Java callers a normal function.
 */
@JvmName("toNonNullStringOf") fun toNonNullString(value: String?) = value.toNonNullString()

fun Context.isNetworkConnected(): Boolean {
    // Only asks whether some active network is reported; any non-null NetworkInfo counts as
    // connected, whatever its state.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val ni = cm.activeNetworkInfo
    return ni != null
}
@JvmName("isNetworkConnectedOf") fun isNetworkConnected(context: Context) = context.isNetworkConnected()

val yyyyMMdd = "yyyy-MM-dd"
val yyyyMMddHHMMSS = "yyyy-MM-dd HH:mm:ss"
val ddmmyyyHHMM = "dd/MM/yyyy , HH:mm"
val ddEEEyyyy = "dd MMMM, yyyy"
val EEEyyyy = "EEEE dd MMMM yyyy . HH:mm a"
val EEEddmmmmyyy = "EEEE dd MMMM yyyy"
val HHMMA_ = "hh:mm a"
val dd = "dd"
val ddEEEyyyyHHMM = "dd MMMM yyyy, HH:mm a"
val ddMMyyyy = "dd-MM-yyyy"
val dd_MM_yyyy="dd/MM/yyyy"

val MMMDD = "MMM dd"
val yyyy = "yyyy"

fun Context.showCustomToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
/**
 * Java-facing twin showing the same long toast; its JvmName keeps it apart from the extension,
 * which has the same JVM signature.
 */
@JvmName("showCustomToastOf") fun showCustomToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}

/**
 * Nothing is shown for a null context or a finishing Activity. A Context that isn't an Activity
 * makes the cast throw, the catch prints it, and no toast appears; no exception reaches the
 * caller.
 */
fun makeSnackToast(activity: Context?, message: String?) {
    try {
        if (activity == null || (activity as Activity).isFinishing) return
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
/**
 * Extension form with its own JvmName, because its JVM signature (Context, String) would clash
 * with the top-level function above.
 */
@JvmName("makeSnackToastExt") fun Context.makeSnackToast(message: String?) = makeSnackToast(this, message)

/**
 * Appends a space after every character, not between words: "ab" becomes "a b " with a trailing
 * space, and "" stays "".
 */
fun String.stringAppender(): String {
    val builder = StringBuilder()
    for (string in this) {
        builder.append(string).append(" ")
    }
    return builder.toString()
}

/**
 * The receiver is the SimpleDateFormat pattern and ms is epoch milliseconds. The result is
 * rendered in the device's default locale and time zone.
 */
fun String?.convertMsToDesiredFormat(ms: Long): String {
    val outputFormat: DateFormat = SimpleDateFormat(this, getDefault())
    val outputDate = Date(ms)
    return outputFormat.format(outputDate)
}
@JvmName("convertMsToDesiredFormatOf") fun convertMsToDesiredFormat(format: String?, ms: Long) = format.convertMsToDesiredFormat(ms)

/**
 * String.format uses the default locale, so 3.14159f gives "3.14" in some locales and "3,14" in
 * others.
 */
fun Float.format2Digit() = String.format("%.2f", this)

/**
 * Formats in the device's default time zone, with yyyyMMdd as the pattern when none is passed.
 */
fun Date.toAny(desireFormat: String = yyyyMMdd): String {
    val outputFormat: DateFormat = SimpleDateFormat(desireFormat, getDefault())
    return outputFormat.format(this)
}

/**
 * A call to toAny() with no arguments resolves to this overload, because Kotlin prefers a function
 * that needs no default values. The first overload is reached only by passing a pattern. Returns
 * the full weekday date and the 12-hour time with AM/PM marker.
 */
fun Date.toAny(): Pair<String, String> {
    return Pair(
            SimpleDateFormat(EEEddmmmmyyy, getDefault()).format(this).toNonNullString(),
            SimpleDateFormat(HHMMA_, getDefault()).format(this).toNonNullString())
}

/**
 * Text that can't be parsed is logged, and the current moment is returned instead of throwing.
 * Callers therefore can't tell a failure from a real value.
 */
fun String.toCal(inputFormat: String = yyyyMMdd): Date {
    val format: DateFormat = SimpleDateFormat(inputFormat, getDefault())
    var formattedDate: Date = Date()
    try {
        formattedDate = format.parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return formattedDate

}

/**
 * Makes the dialog a full-height sheet that the user can't drag or cancel. If the dialog has no
 * design_bottom_sheet view, the !! throws NullPointerException.
 */
fun setAsBottomSheet(dialog: BottomSheetDialog, context: Context) {
    val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    val behavior = BottomSheetBehavior.from(bottomSheet!!)
    behavior.isDraggable = false
    behavior.isHideable = false
    // Set the desired background color here
    bottomSheet.setBackgroundColor(Color.parseColor("#1A1B21"))

    // On Android R and later, the metrics are refilled from the owner activity's display,
    // including system decorations. Without an owner activity, the resource metrics are used as
    // they are.
    val displayMetrics = context.resources.displayMetrics
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Real size of the display, including system decorations.
        @Suppress("DEPRECATION")
        dialog.ownerActivity?.display?.getRealMetrics(displayMetrics)
    } else {
        @Suppress("DEPRECATION")
        dialog.ownerActivity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
    }

    // When isNavBarVisible is true, the status bar height is subtracted. For example, 1920 px with
    // a 63 px status bar gives 1857 for both peek and layout height; otherwise the full 1920 is
    // used.
    val height = if (dialog.isNavBarVisible()) {
        // NavBar is visible
        displayMetrics.heightPixels - getStatusBarHeight(dialog.window!!)
    } else {
        displayMetrics.heightPixels - 0
    }

    behavior.peekHeight = height
    behavior.isHideable = true

    // set callback for changes of dialog
    behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {

        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    })


    dialog.setCancelable(false);

    // Height comes from the computed value and width from the system display metrics. The sheet
    // then starts expanded, so it opens at full height at once.
    bottomSheet.layoutParams.height = height
    bottomSheet.layoutParams.width = Resources.getSystem().getDisplayMetrics().widthPixels;
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    dialog.window?.setStatusBarColor(Color.parseColor("#1A1B21"))
    // This is an assignment, so it replaces every other system UI flag on the decor view with
    // LAYOUT_STABLE alone.
    @Suppress("DEPRECATION")
    dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

}
@JvmName("setAsBottomSheetExt") fun BottomSheetDialog.setAsBottomSheet(context: Context) = setAsBottomSheet(this, context)

/**
 * True when the window's visible frame reaches the full display height at its bottom and the full
 * width at its right. Needs the dialog's window; the !! throws if it is null.
 */
fun BottomSheetDialog.isNavBarVisible(): Boolean {
    val visibleFrame = Rect()
    val window = window!!
    window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame)
    val dm = context.resources.displayMetrics
    return (dm.heightPixels == visibleFrame.bottom && dm.widthPixels == visibleFrame.right)
}

/**
 * Returns the top of the window's visible frame as the status bar height. The title bar height is
 * computed only for the log line and is never returned.
 */
fun getStatusBarHeight(window: Window) : Int{
    val rectangle = Rect()
    window.decorView.getWindowVisibleDisplayFrame(rectangle)
    val statusBarHeight: Int = rectangle.top
    val contentViewTop = window.findViewById<View>(Window.ID_ANDROID_CONTENT).top
    val titleBarHeight = contentViewTop - statusBarHeight

    Log.e("test","titlebar : "+titleBarHeight + " statusbar "+statusBarHeight)
    return statusBarHeight
}

/**
 * Reads the restaurant's coordinates from settings and returns a label plus the distance in miles.
 * A missing setting, a blank argument or a value that isn't a number yields ("", 0.0f).
 */
fun MyApp.calculateDistance(latitude: String, longitude: String): Pair<String, Float> {
    try {
        val findLongitude = this.findSetting("address_longitude")
        val findlatitude = this.findSetting("address_latitude")
        if (findlatitude == null || Validators.isNullOrEmpty(findlatitude.value) || findLongitude == null || Validators.isNullOrEmpty(findLongitude.value) || Validators.isNullOrEmpty(latitude) || Validators.isNullOrEmpty(longitude)) {
            return Pair("", 0.0f)
        }
        var dist: Float
        val locationRestaurant = Location("Restaurant Location")
        locationRestaurant.longitude = findLongitude.value!!.toDouble()
        locationRestaurant.latitude = findlatitude.value!!.toDouble()
        val locationUser = Location("User Location")
        locationUser.longitude = longitude.toDouble()
        locationUser.latitude = latitude.toDouble()
        // Multiplying metres by 0.000621371 gives miles, so 1609 m becomes about 1.0. Formatting
        // with MyApp.df and parsing back rounds the value to that format's precision before it
        // goes into the label.
        dist = locationRestaurant.distanceTo(locationUser) * 0.000621371f
        dist = MyApp.df.format(dist).toFloat()
        return Pair("$dist Miles Away", dist)
    } catch (e: NumberFormatException) {
        e.printStackTrace()
        return Pair("", 0.0f)
    }
}

/**
 * Display-only confirmation: both buttons just dismiss and no result is reported. An empty
 * argument, or the text "null", hides its view, so with all defaults only an empty card shows.
 */
fun Context.openConfirmationDialogCOMMON(
        title: String = "",
        subTitle: String = "",
        cancelButtonText: String = "",
        confirmButtonText: String = ""
) {

    val paymentDialog = Dialog(this, R.style.RightToLeftDialogStyle)
    paymentDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    paymentDialog.setContentView(R.layout.dialog_confirmation_fragment)
    paymentDialog.window?.setGravity(Gravity.CENTER)
    paymentDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    paymentDialog.setCancelable(true)
    val tvTitle = paymentDialog.findViewById<TextView>(R.id.tvTitle)
    val tvInfo = paymentDialog.findViewById<TextView>(R.id.tvInfo)
    val btnCancel = paymentDialog.findViewById<TextView>(R.id.btnCancel)
    val btnConfirm = paymentDialog.findViewById<TextView>(R.id.btnConfirm)
    if (title.toNonNullString() == "") tvTitle.visibility = View.GONE
    if (subTitle.toNonNullString() == "") tvInfo.visibility = View.GONE
    if (cancelButtonText.toNonNullString() == "") btnCancel.visibility = View.GONE
    if (confirmButtonText.toNonNullString() == "") btnConfirm.visibility = View.GONE
    tvInfo.text = subTitle
    tvTitle.text = title
    btnCancel.text = cancelButtonText
    btnConfirm.text = confirmButtonText
    btnConfirm.setOnClickListener {
        paymentDialog.dismiss()
    }
    btnCancel.setOnClickListener {
        paymentDialog.dismiss()
    }
    paymentDialog.show()
}

/**
 * Each setting is stored as Gson JSON under a key named like its parameter. A null setting becomes
 * the JSON text "null", and the fragment must read back these same keys.
 */
fun Context.getInstanceSendOrder(sendOrderMainSetting: SiteSetting?, sendOrderUpdateMainSetting: SiteSetting?, sendDupOrderMainSetting: SiteSetting?, sendDupOrderUpdateMainSetting: SiteSetting?): SendOrderDialogFragment {
    val fragment = SendOrderDialogFragment()
    val bundle = Bundle()
    bundle.putString("sendOrderMainSetting", Gson().toJson(sendOrderMainSetting))
    bundle.putString("sendOrderUpdateMainSetting", Gson().toJson(sendOrderUpdateMainSetting))
    bundle.putString("sendDupOrderMainSetting", Gson().toJson(sendDupOrderMainSetting))
    bundle.putString("sendDupOrderUpdateMainSetting", Gson().toJson(sendDupOrderUpdateMainSetting))
    fragment.arguments = bundle
    return fragment
}

/**
 * cardGrantTotal is stored under "grand_total", not under its parameter name; the fragment must
 * read that key.
 */
fun Context.getInstanceDiscount(title: String?, isFromWhichTask: String?, orderCharges: String?, sub_total: Float, cardGrantTotal: Float): TipDiscountDialogFragment {
    val fragment = TipDiscountDialogFragment()
    val bundle = Bundle()
    bundle.putString("title", title)
    bundle.putString("isFromWhichTask", isFromWhichTask)
    bundle.putString("orderCharges", orderCharges)
    bundle.putFloat("sub_total", sub_total)
    bundle.putFloat("grand_total", cardGrantTotal)
    fragment.arguments = bundle
    return fragment
}

var PHP_DATE_TIME_FORMAT_ZULU = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'"
/**
 * The 'Z' in the default pattern is a quoted literal, so the text is read in the device's default
 * time zone, not as UTC. SimpleDateFormat reads a fraction's digits as milliseconds, so a longer
 * fraction (the server's microseconds) is cut to its first three digits. Any parse failure is
 * logged and yields null instead of throwing.
 */
fun String.convertToDate(dateFormat: String = PHP_DATE_TIME_FORMAT_ZULU): Date? {
    return try {
        val outputFormat: DateFormat = SimpleDateFormat(dateFormat, getDefault())
        // Fractions of three digits or fewer are left as they are, so ".12" stays ".12".
        outputFormat.parse(replace(Regex("(\\.\\d{3})\\d+"), "$1"))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

}

/**
 * The Bundle keys printBillSetting and printAllSetting differ from the parameter names. A null
 * setting is stored as the JSON text "null".
 */
fun getInstancePrintOptions(printBillMainSetting: SiteSetting?, printAllMainSetting: SiteSetting?): PrintOptionsDialogFragment {
    val fragment = PrintOptionsDialogFragment()
    val bundle = Bundle()
    bundle.putString("printBillSetting", Gson().toJson(printBillMainSetting))
    bundle.putString("printAllSetting", Gson().toJson(printAllMainSetting))
    fragment.arguments = bundle
    return fragment
}

/**
 * The prep location list is passed through as a raw string, unparsed, under "prepLocationList".
 */
fun Context.getInstanceMiscOrder(prepLocationList:String?): MiscDialogFragment {
    val fragment = MiscDialogFragment()
    val bundle = Bundle()
    bundle.putString("prepLocationList", prepLocationList)
    fragment.arguments = bundle
    return fragment
}

/**
 * Confirmation dialog that reports the choice. onConfirmClick gets the typed text when
 * showEditText is true and "" otherwise. onCancelClick runs only from the cancel button.
 */
fun Context.openConfirmationWithCallbackDialog(
        title: String = "",
        subTitle: String = "",
        cancelButtonText: String = "",
        confirmButtonText: String = "",
        showEditText: Boolean = false,
        isFromCardReaderAmount: Boolean = false,
        onConfirmClick: (String) -> Unit,
        onCancelClick: () -> Unit
) {

    val paymentDialog = Dialog(this, R.style.RightToLeftDialogStyle)
    paymentDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    paymentDialog.setContentView(R.layout.dialog_confirmation_fragment)
    paymentDialog.window?.setGravity(Gravity.CENTER)
    paymentDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    // Cancelable only when a button is hidden. With both buttons shown, back press and outside
    // touch are blocked, so the user must choose. Dismissing by back or outside touch calls
    // neither callback.
    paymentDialog.setCancelable(cancelButtonText.toNonNullString() == "" || confirmButtonText.toNonNullString() == "")
    val tvTitle = paymentDialog.findViewById<TextView>(R.id.tvTitle)
    val tvInfo = paymentDialog.findViewById<TextView>(R.id.tvInfo)
    val etEnterPassword = paymentDialog.findViewById<EditText>(R.id.etEnterPassword)
    val btnCancel = paymentDialog.findViewById<TextView>(R.id.btnCancel)
    val btnConfirm = paymentDialog.findViewById<TextView>(R.id.btnConfirm)
    var enterPassword = false
    if (title.toNonNullString() == "") tvTitle.visibility = View.GONE
    if (subTitle.toNonNullString() == "") tvInfo.visibility = View.GONE
    if (showEditText){
        etEnterPassword.visibility = View.VISIBLE
        etEnterPassword.hint = title
    }
    else etEnterPassword.visibility = View.GONE
    enterPassword = showEditText

    if (isFromCardReaderAmount){
        // Amount entry: numeric input that allows decimals, with MoneyTextWatcher attached to the
        // field.
        etEnterPassword.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        etEnterPassword.addTextChangedListener (MoneyTextWatcher(etEnterPassword))
    }
    // Case-insensitive title match. This assignment replaces the whole input type, including the
    // number type set just above when both apply.
    if (title.equals("Enter cheque number",true)){
        etEnterPassword.inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
    }
    if (cancelButtonText.toNonNullString() == "") btnCancel.visibility = View.GONE
    if (confirmButtonText.toNonNullString() == "") btnConfirm.visibility = View.GONE
    tvInfo.text = subTitle
    tvTitle.text = title
    btnCancel.text = cancelButtonText
    btnConfirm.text = confirmButtonText
    btnCancel.setOnClickListener {
        onCancelClick()
        paymentDialog.dismiss()
    }
    btnConfirm.setOnClickListener {

        // With the field shown, an empty entry keeps the dialog open and toasts the title as a
        // prompt. A non-empty entry is passed on, then the dialog is dismissed.
        if (enterPassword){
            if (!Validators.isNullOrEmpty(etEnterPassword.text.toString())){
                onConfirmClick(etEnterPassword.text.toString())
                paymentDialog.dismiss()
            } else{
                this.showCustomToast(title)
            }
        }else {
            onConfirmClick("")
            paymentDialog.dismiss()
        }
    }
    paymentDialog.show()
}

fun Context.openSplitInfoDialog() {

    val customDialog = Dialog(this)
    customDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    customDialog.setContentView(R.layout.dialog_split_info)
    customDialog.setCancelable(true)

    val ivCloseSplitInfo = customDialog.findViewById<ImageView>(R.id.ivCloseSplitInfo)
    ivCloseSplitInfo.setOnClickListener { customDialog.dismiss() }
    customDialog.show()
}

/**
 * Full-screen dialog that can't be cancelled. It stays up until the animation ends or the close
 * icon is tapped; both paths dismiss first and then run onAnimatedEnd.
 */
fun Context.openPaymentDoneDialog( onAnimatedEnd: () -> Unit) {

    val paymentDialog = Dialog(this, R.style.RightToLeftDialogStyle)
    paymentDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    paymentDialog.setContentView(R.layout.dialog_payment)
    paymentDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    paymentDialog.setCancelable(false)
    val lottieAnimationView = paymentDialog.findViewById<LottieAnimationView>(R.id.animation_view)
    val ivPaymentClose = paymentDialog.findViewById<ImageView>(R.id.ivPaymentClose)


    lottieAnimationView.addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    paymentDialog.dismiss()
                    onAnimatedEnd()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            }
    )

    ivPaymentClose.setOnClickListener {
        lottieAnimationView.cancelAnimation()
        paymentDialog.dismiss()
        onAnimatedEnd()
    }

    paymentDialog.show()
}


/**
 * Each call posts its own re-enable after 1000 ms on the main thread. Calls at 0 ms and 600 ms
 * therefore leave the view enabled again at 1000 ms, not 1600 ms, even if other code disabled it
 * in between.
 */
inline fun View.disableForOneSecond() {
    this.isEnabled = false
    Handler(Looper.getMainLooper()).postDelayed({
        this.isEnabled = true
    }, 1000L)
}
/**
 * Java-facing twin that only delegates to the extension.
 */
@JvmName("disableForOneSecondOf") fun disableForOneSecond(view: View) = view.disableForOneSecond()

/**
 * onConfirmClick runs before the dialog is dismissed; the close icon only dismisses.
 */
fun Context.askForLogout(onConfirmClick: () -> Unit) {
    val logoutDialog = Dialog(this)
    logoutDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    logoutDialog.setContentView(R.layout.dialog_logout)
    logoutDialog.setCancelable(true)

    val ivCloseSplitInfo = logoutDialog.findViewById<ImageView>(R.id.ivCloseSplitInfo)
    val tvConfirmLogout = logoutDialog.findViewById<TextView>(R.id.tvConfirmLogout)

    ivCloseSplitInfo.setOnClickListener {
        logoutDialog.dismiss()
    }
    tvConfirmLogout.setOnClickListener {
        onConfirmClick()
        logoutDialog.dismiss()
    }
    logoutDialog.show()
}

/**
 * Wraps the callback in a SafeClickListener and installs it as the view's single click listener,
 * replacing any earlier one.
 */
inline fun View.setSafeOnClickListener(crossinline onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}

/**
 * Full-screen table picker whose list fills in after a background load. The result leaves only
 * through the dismiss listener, so onTableSelected runs once for each dismissal.
 */
fun Context.openTableSelectionDialog(
        myApp: MyApp,
        lifecycleCoroutineScope: LifecycleCoroutineScope,
        isFromNewOrder: Boolean = false,
        activity: Activity,
        onTableSelected: (Table?) -> Unit
) {
    val tableSelectionDialog = Dialog(this, R.style.RightToLeftDialogStyle)
    tableSelectionDialog.setContentView(R.layout.dialog_table_selection)
    tableSelectionDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    tableSelectionDialog.window?.setLayout(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    )
    val ivCloseCheckout = tableSelectionDialog.findViewById<ImageView>(R.id.ivCloseCheckout)
    val rvTableList = tableSelectionDialog.findViewById<RecyclerView>(R.id.rvTableList)
    var table: Table? = null

    // The tapped table is recorded before dismissing, so the dismiss listener reports it.
    val tableListAdapter = TableListAdapter(arrayListOf()) { selected ->
        table = selected
        tableSelectionDialog.dismiss()
    }
    rvTableList.adapter = tableListAdapter
    // Made cancelable explicitly only outside the new-order flow; in that flow the dialog keeps
    // its default setting.
    if (!isFromNewOrder) tableSelectionDialog.setCancelable(true)
    ivCloseCheckout.setOnClickListener { tableSelectionDialog.dismiss() }
    // Reports the chosen table, or null when closed without a selection
    tableSelectionDialog.setOnDismissListener {
        onTableSelected(table)
    }
    // Tables load on IO and reach the adapter on Main, while the dialog is already showing. A null
    // list leaves the picker empty. The load runs in the given lifecycle scope, so it ends when
    // that scope is cancelled.
    lifecycleCoroutineScope.launch(Dispatchers.IO) {
        val listOfTable = myApp.appDatabase.tableDao().list()
        withContext(Dispatchers.Main) {
            listOfTable?.let { tableListAdapter.notifyList(it) }
        }
    }

    tableSelectionDialog.show()
}

var PAYMENT_WEBVIEW_CARDREADER = 14

var PAYMENT_MPOS_CARDREADER = 15
var PERMISSION_CODE_STORAGE = 100
var CODE_DATA_RECEIVE = 101
var CODE_REFRESH = 5


var DATE_FORMAT = "yyyy-MM-dd"
var PHP_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
/**
 * Unlike PHP_DATE_TIME_FORMAT_ZULU, this Z is unquoted, so it is a zone-offset pattern letter, and
 * hh is a 12-hour field.
 */
var PHP_DATE_TIME_FORMAT_ZULU_SHORT = "yyyy-MM-dd'T'hhmmssZ"
var HHMMA = "hh:mm a"
var DDMMYYYY = "dd/MM/yyyy"
var DD_MM_YYYY = "dd-MM-yyyy"
var YYYY_MM_DD = "yyyy-MM-dd"
var DDMMYYYYHHMMA = "dd/MM/yyyy hh:mm a"
/**
 * Shared string keys and names; a key only links two places when both use exactly the same text.
 */
var NET_UPDATE = "net_update"
var NOTIFICATION = "notification"
var PUSH_NOTIFICATION = "push_notification"
var BOOKING_AUTO_UPDATE = "BOOKING_AUTO_UPDATE"
var PAYMENT_NOTIFICATION = "payment_link_notification"
var EPOS_PUSH_NOTIFICATION = "epos_push_notification"
var EPOS_NEW_ORDER = "epos_new_order"
var BOOK_TABLE_SUCCESS = "book_table_success"
var FAILED_ORDER_RECEIVER = "failed_order_receiver"
var FAILED_ORDER_COUNT = "failed_order_count"
var DELETE_ORDER_SUCCESS = "delete_order_success"
var SUCCESS_MESSAGE = "success_message"
var IS_FROM_ERROR = "is_from_error"
var IS_FROM_UPLOAD_FAILED_ORDER = "IS_FROM_UPLOAD_FAILED_ORDER"
var _ORDER_ID = "_order_id"
var EPOS_CART_UPDATE = "cart_update"
var EPOS_ORDER_TYPE_CLICK = "order_type_click"
var EPOS_ORDER_UPDATE = "single_order_upload"
var EPOS_ORDER_COUNT_UPDATE = "epos_order_count_update"
var RESERVATION_UPLOAD_UPDATE = "single_reservation_upload"
var VOUCHER_UPLOAD_UPDATE = "single_voucher_upload"
var ORDER_STATUS_CHANGE = "order_status_change"
var CARD_READER_MESSAGE = "card_reader_status"
var DOWNLOAD_PROGRESS = "download_progress"
var PROGRESS = "progress"
var LOGIN_UPDATE = "login_update"
var FRAGMENT_CHANGE = "fragment_changed"
var CODE_IMAGE_PICKER = 15
var KP_80 = "kp-80"

var KP80 = "kp80"

var PRINTORDEREPOS = "printOrderEpos"

var PRINTORDER = "printorder"

var PRINTMOTORECEIPT = "printMotoReceipt"

var PRINTCARDREADERRECEIPT = "printCardReaderReceipt"

var PRINTORDEREPOSNEW = "printOrderEposNew"

var AUTO_ACCEPT = "auto_accept"

var BOOKING_ID = "booking_id"
var PREPARATION_TIME = "preparation_time"
var BUSINESS_EVENING_END_TIME = "business_evening_end_time"
var IS_ORDER_RESET_AUTO = "is_order_reset_auto"
/**
 * Currency symbol written as a Unicode escape; like the other vars, any code may reassign it.
 */
var currencySymbol = "\u00A3"
var TODAY_CLICKED = "today_clicked"
var YESTERDAY_CLICKED = "yesterday_clicked"
var DAY_BEFORE_YESTERDAY_CLICKED = "day_before_yesterday_clicked"
var _2_DAY_BEFORE_YESTERDAY_CLICKED = "_2_day_before_yesterday_clicked"
var ISFROMUBSIDIWALLET = "isFromUbsidiWallet"

/**
 * Prefixes that, like DISCOUNT_ and SERVICE_CHARGE above, end in an underscore, so text appended
 * to them stays separated by it.
 */
val SPLIT_ = "split_"
val SEND_ORDER_ = "send_order_"
val PRINT_ORDER_ = "print_order_"
