/*
 * Shows a full-screen dialog, aligned to the end edge, where a merchant sends a payment link by
 * phone for an amount plus an optional tip. It can also list that business's recent payment links
 * grouped by day. Whether fragment arguments exist picks the mode. With arguments it runs an order
 * flow: the amount is prefilled from the order total, the phone number comes from the local
 * database, tip controls are hidden and only the send-link button shows. Without arguments it
 * shows send and cancel, fetches recent links for yesterday through today, and re-fetches every 15
 * seconds on a Timer. Network calls are Retrofit enqueues launched from IO coroutines, and their
 * callbacks dismiss the shared progress dialog and report by toast or snackbar. initViews must run
 * before any listener or callback, because those reach the views and progressDialog through !!.
 */
package com.ixdavel.mobile.ui.payment_module.payment_link

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.Header
import com.ixdavel.mobile.model.MerchantUserPermission
import com.ixdavel.mobile.model.PaymentLink
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MoneyTextWatcher
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.ToastUtils
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Most view fields are filled by initViews and the order fields by onCreateView, and later code
 * dereferences them with !!, so they must be assigned before any click or network callback runs.
 */
class PaymentLinkFragment : DialogFragment() {
    internal val myApp = MyApp.ourInstance
    private val myPreferences = myApp.myPreferences
    private var btnCancel: Button? = null
    private var btnSendLink: Button? = null
    private var groupSubmitCancel: Group? = null
    private var chipBack: ImageView? = null
    internal var llMainLayout: ConstraintLayout? = null
    private var tvViewAll: TextView? = null
    private var rvPaymentLinks: RecyclerView? = null
    private var transactionsAndStatementsAdapter: MerchantTransactionsAdapter? = null
    private var loggedInBusiness: Business? = null
    /**
     * These defaults are replaced by initCalender in onViewCreated, before getRecentPaymentLinks
     * first reads them.
     */
    private var fromDate = "2019-06-01"
    private var toDate: String? = "2020-12-31"
    /**
     * Holds the raw list parsed from the last successful fetch and is replaced as a whole each
     * time; the adapter shows the separate transactions list that setUpAdapter derives from it.
     */
    internal val paymentLinks = ArrayList<Any>()
    private var tvTransactionTitle: TextView? = null
    /**
     * Read once at construction and again in initViews; 1 selects supervisor permissions, 2 admin
     * permissions, and 0 or below needs the payment-link-history list permission before the list
     * is shown.
     */
    var merchantRole: Int = myPreferences!!.merchantRole
    private val fromCalendar = Calendar.getInstance()
    private val toCalendar = Calendar.getInstance()
    /**
     * order_id, _order_id and unique_id come only from arguments; a non-empty unique_id makes an
     * order-flow success finish the host activity instead of dismissing the dialog.
     */
    var order_id = ""
    var _order_id = 0
    var unique_id: String? = ""
    private var btnSend: TextView? = null
    internal var etTip: EditText? = null
    /**
     * Set only from arguments, and dereferenced with !! only on the arguments branch of the
     * delayed runnable in onViewCreated.
     */
    private var orderTotal: Float? = null

    var stripe_public_key: String? = null
    var stripe_mode: String? = null

    /**
     * Created only in list mode by startTimer and cancelled in onDestroy.
     */
    var timer: Timer? = null
    var timerTask: TimerTask? = null
    var appDatabase: AppDatabase = myApp.appDatabase

    private fun initViews(view: View) {
        try {
            // Every API callback later dismisses this dialog with !!, so it has to exist before
            // any request is sent.
            progressDialog = CommonFunctions.customProgressDialog(activity)
            loggedInBusiness = myPreferences!!.loggedInAdmin?.selected_business

            llMainLayout = view.findViewById(R.id.llMainLayout)
            merchantRole = myPreferences!!.merchantRole

            if (merchantRole == 1) {
                permission = loggedInBusiness?.supervisor_permissions
            } else if (merchantRole == 2) {
                permission = loggedInBusiness?.admin_permissions
            }

            stripe_mode = loggedInBusiness?.stripe_mode

            // The second condition tests a constant non-empty string, so the choice rests on
            // s_account_id alone: a non-empty account id selects the fixed key, otherwise
            // stripe_mode equal to "live" in any case selects the live key, and anything else,
            // null included, selects the test key.
            if (!Validators.isNullOrEmpty(loggedInBusiness?.s_account_id) && !Validators.isNullOrEmpty(
                    "YOUR_STRIPE_PUBLISHABLE_KEY"
                )
            ) {
                stripe_public_key = "YOUR_STRIPE_PUBLISHABLE_KEY"
            } else if (stripe_mode.equals("live", ignoreCase = true)) {
                stripe_public_key = loggedInBusiness?.stripe_public_key_live
            } else {
                stripe_public_key = loggedInBusiness?.stripe_public_key_test
            }

            etAmount = view.findViewById(R.id.etAmount)
            etPhone = view.findViewById(R.id.etPhone)
            etTip = view.findViewById(R.id.etTip)
            btnCancel = view.findViewById(R.id.btnCancel)
            btnSendLink = view.findViewById(R.id.btnSendLink)
            btnSend = view.findViewById(R.id.btnSend)


            rvPaymentLinks = view.findViewById(R.id.rvPaymentLinks)
            tvViewAll = view.findViewById(R.id.tvViewAll)
            tvTransactionTitle = view.findViewById(R.id.tvRecentTransactions)
            groupSubmitCancel = view.findViewById(R.id.groupSubmitCancel)
            chipBack = view.findViewById(R.id.chipBack)
            tvTip = view.findViewById(R.id.tvTip)

            rvPaymentLinks?.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))

            // The adapter is given the transactions list itself, so setUpAdapter can rebuild it in
            // place and call notifyDataSetChanged; only the first callback, resend, does anything.
            transactionsAndStatementsAdapter = MerchantTransactionsAdapter(transactions, false,
                { position, data ->
                    resendPaymentLink(data as PaymentLink)
                },
                { dialogDismisListner, data ->
                },
                { position, _id ->
                })
            rvPaymentLinks?.adapter = transactionsAndStatementsAdapter

            // Runs last because every listener body dereferences the views found above with !!.
            setListeners()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getTheme(): Int {
        return R.style.MyRightDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        try {
            // order_id must be present: a missing value throws at !! before unique_id, _order_id
            // and orderTotal are read, and the exception is only printed. A missing order_total
            // reads as 0f.
            if (arguments != null) {
                order_id = requireArguments().getString("order_id")!!
                unique_id = requireArguments().getString("unique_id", "")
                _order_id = requireArguments().getInt("_order_id")
                orderTotal = requireArguments().getFloat("order_total")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return inflater.inflate(R.layout.fragment_payment_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            initViews(view)

            // Fixes the date range before the first fetch reads fromDate and toDate.
            initCalender()
            var permitted = false
            // Roles above 0 always see the list; other roles need the list action on
            // payment_link_history, and a missing permission object counts as not permitted.
            if (merchantRole <= 0) {
                if (MyApp.userPermission?.payment_link_history?.actions?.list == true) {
                    permitted = true
                }
            } else {
                permitted = true
            }

            // The list is fetched and polled only outside the order flow; otherwise the list and
            // its view-all link are hidden.
            if (permitted && arguments == null) {
                getRecentPaymentLinks()
                startTimer()
            } else {
                rvPaymentLinks!!.visibility = View.GONE
                tvViewAll!!.visibility = View.GONE
            }

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(Runnable { // Adjust the controls for the order flow once the views are laid out
                if (arguments != null) {
                    chipBack!!.visibility = View.VISIBLE
                    // Setting the formatted total passes through the MoneyTextWatcher that
                    // setListeners attached to etAmount.
                    etAmount!!.setText(MyApp.df.format(orderTotal!!))
                    groupSubmitCancel!!.visibility = View.GONE
                    btnSendLink!!.visibility = View.VISIBLE
                    etTip!!.visibility = View.GONE
                    tvTip!!.visibility = View.GONE
                } else {
                    chipBack!!.visibility = View.GONE
                    groupSubmitCancel!!.visibility = View.VISIBLE
                    btnSendLink!!.visibility = View.GONE
                }
                // Called in both branches, but it does nothing unless arguments exist.
                setMobileNo()
            }, 300)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the database lookups on the IO dispatcher and posts only the final setText to the UI
     * thread. The order is looked up by order_id, and its customer_id is used when present.
     * Otherwise the order is looked up again by _order_id, and its _customer_id is used when
     * non-zero. The phone is filled only when the customer has a mobile number and the fragment is
     * still attached.
     */
    private fun setMobileNo() {
        if (arguments != null) {
            try {
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        if (order_id != null) {
                            val dbOrder: Order? = appDatabase!!.orderDao().view(order_id)
                            if (dbOrder?.customer_id != null) {
                                val customer =
                                    appDatabase!!.customerDao().view(dbOrder?.customer_id!!)
                                if (customer?.mobile != null) {
                                    if (activity != null) {
                                        requireActivity().runOnUiThread { etPhone?.setText(customer?.mobile) }
                                    }
                                }
                            } else {
                                val dbOrder: Order? = appDatabase!!.orderDao().view(_order_id)
                                if (dbOrder != null && dbOrder._customer_id != 0) {
                                    val customer =
                                        appDatabase!!.customerDao().view(dbOrder._customer_id)
                                    if (customer?.mobile != null) {
                                        if (activity != null) {
                                            requireActivity().runOnUiThread { etPhone?.setText(customer?.mobile) }
                                        }
                                    }
                                }
                            }
                        } else {
                            val dbOrder: Order? = appDatabase!!.orderDao().view(_order_id)
                            if (dbOrder != null && dbOrder._customer_id != 0) {
                                val customer =
                                    appDatabase!!.customerDao().view(dbOrder._customer_id)
                                if (customer?.mobile != null) {
                                    if (activity != null) {
                                        requireActivity().runOnUiThread { etPhone?.setText(customer?.mobile) }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Moves fromCalendar back one day in place, so the range runs from yesterday to today.
     * setUpAdapter later walks from this shifted calendar, and calling this again would shift it a
     * further day.
     */
    private fun initCalender() {
        fromCalendar.add(Calendar.DATE, -1)
        fromDate = CommonFunctions.formatMiliToDesireFormat(
            fromCalendar.timeInMillis,
            "yyyy-MM-dd"
        )
        toDate =
            CommonFunctions.formatMiliToDesireFormat(toCalendar.timeInMillis, "yyyy-MM-dd")
    }

    private fun setListeners() {
        try {
            etAmount!!.addTextChangedListener(MoneyTextWatcher(etAmount!!))
            etTip!!.addTextChangedListener(MoneyTextWatcher(etTip!!))
            btnSend?.isEnabled = true
            // Checks run in order and stop at the first failure: phone, then amount text, then the
            // amount with commas stripped. For example "1,250.00" parses to 1250.0 and passes,
            // while "0.00" or unparseable text counts as 0 and is rejected.
            btnSend!!.setOnClickListener(View.OnClickListener {
                if (Validators.isNullOrEmpty(etPhone!!.text.toString())) {
                    etPhone!!.error = "Please enter phone"
                    etPhone!!.requestFocus()
                } else if (Validators.isNullOrEmpty(etAmount!!.text.toString())) {
                    etAmount!!.error = "Please enter amount"
                    etAmount!!.requestFocus()
                } else if ((toNonNullString(etAmount!!.text.toString()).replace(
                        ",",
                        ""
                    ).toFloatOrNull() ?: 0f) == 0f
                ) {
                    etAmount!!.error = "Amount should be greater than zero"
                    etAmount!!.requestFocus()
                } else {
                    // The empty source keeps the dialog open after success; the inputs are only
                    // cleared.
                    generatePaymentLink("")
                }
            })

            btnCancel!!.setOnClickListener { view ->
                CommonFunctions.hideKeyboard(activity, etAmount)
                CommonFunctions.hideKeyboard(activity, etPhone)
                dismiss()
            }

            // Only hides the keyboard; no navigation is attached here.
            tvViewAll!!.setOnClickListener { view ->
                CommonFunctions.hideKeyboard(activity, etAmount)
                CommonFunctions.hideKeyboard(activity, etPhone)
            }

            chipBack!!.setOnClickListener {
                dismiss()
            }

            // Applies the same checks as btnSend but passes "order", so success also notifies the
            // listener and closes the dialog or the activity.
            btnSendLink!!.setOnClickListener(View.OnClickListener {
                when {
                    Validators.isNullOrEmpty(etPhone!!.text.toString()) -> {
                        etPhone!!.error = "Please enter phone"
                        etPhone!!.requestFocus()
                    }
                    Validators.isNullOrEmpty(etAmount!!.text.toString()) -> {
                        etAmount!!.error = "Please enter amount"
                        etAmount!!.requestFocus()
                    }
                    (toNonNullString(etAmount!!.text.toString().replace(",", "")).toFloatOrNull() ?: 0f) == 0f -> {
                        etAmount!!.error = "Amount should be greater than zero"
                        etAmount!!.requestFocus()
                    }
                    else -> {
                        generatePaymentLink("order")
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the progress dialog and asks the API to resend the link with this id. A response
     * counts as success only when it has a body and code 200; every other response goes to
     * errorResendApi.
     */
    private fun resendPaymentLink(data: PaymentLink) {
        try {
            if (activity != null) {
                requireActivity().runOnUiThread { progressDialog!!.show() }
            }

            lifecycleScope.launch(Dispatchers.IO) {
                val retrofit = RetrofitClientInstance.getRetrofitInstance()
                val api: InterfaceAPI? = retrofit?.create(InterfaceAPI::class.java)
                val call: Call<JSONObject>? = api?.resendPaymentLink(
                    toNonNullString(data.id)
                )
                // On Android, Retrofit delivers enqueue callbacks on the main thread, so the
                // snackbars below run on the UI thread even though the call was started from an IO
                // coroutine.
                call?.enqueue(object : Callback<JSONObject?> {
                    override fun onResponse(
                        call: Call<JSONObject?>,
                        responseArray: Response<JSONObject?>
                    ) {
                        if (responseArray.body() != null) {
                            if (responseArray.isSuccessful && responseArray.code() == 200) {
                                paymentLinkResend()
                            } else {
                                errorResendApi(responseArray.code(), responseArray.message())
                            }
                        } else {
                            errorResendApi(responseArray.code(), responseArray.message())
                        }
                    }

                    override fun onFailure(call: Call<JSONObject?>, t: Throwable) {
                        Log.e("Throwable", "ThrowableThrowable " + t.message)
                        if (activity != null) {
                            requireActivity().runOnUiThread { progressDialog!!.dismiss() }
                        }
                        ToastUtils.showSnackBar(
                            activity,
                            llMainLayout,
                            "Something went wrong!"
                        )
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Code 400 shows the server's message; any other failure shows the generic message.
     */
    internal fun errorResendApi(errorCode: Int, errorMessage: String = "") {
        try {
            if (activity != null) {
                requireActivity().runOnUiThread { progressDialog!!.dismiss() }
            }

            if (errorCode == 400) {
                ToastUtils.makeSnackToast(activity, errorMessage)
            } else {
                ToastUtils.showSnackBar(
                    activity,
                    llMainLayout,
                    "Something went wrong!"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hide the progress and confirm that the link was resent
     */
    internal fun paymentLinkResend() {
        try {
            if (activity != null) {
                requireActivity().runOnUiThread { progressDialog!!.dismiss() }
            }
            ToastUtils.showSnackBar(
                activity,
                llMainLayout,
                "Payment link resent!"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the form fields for link creation. Null or empty business texts become "", and
     * loggedInBusiness must be non-null. order_id is filled from unique_id, so it is "" outside
     * the order flow. amount is the Float's own toString, so 12.5 plus a tip of 2 is sent as
     * "14.5".
     */
    private fun paymentLinkParams(total_amount: Float): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["phone"] = etPhone!!.text.toString()
        params["publishkey"] = toNonNullString(stripe_public_key)
        params["amount"] = total_amount.toString()
        params["name"] = toNonNullString(loggedInBusiness!!.name)
        params["business_id"] = toNonNullString(loggedInBusiness!!.id)
        params["order_id"] = toNonNullString(unique_id)
        params["device_id"] =
            if (
                Validators.isNullOrEmpty(myPreferences!!.userFCMToken)
            ) "" else toNonNullString(myPreferences!!.userFCMToken)

        params["description"] =
            if (
                Validators.isNullOrEmpty(
                    loggedInBusiness!!.statement_description
                )
            ) "" else toNonNullString(
                loggedInBusiness!!.statement_description
            )

        params["descriptor"] =
            if (
                Validators.isNullOrEmpty(
                    loggedInBusiness!!.statement_descriptor
                )
            ) "" else toNonNullString(
                loggedInBusiness!!.statement_descriptor
            )

        return params
    }

    /**
     * Generate payment link
     */
    private fun generatePaymentLink(from: String) {
        try {
            if (activity != null) {
                requireActivity().runOnUiThread { progressDialog!!.show() }
            }

            var total_amount: Float
            total_amount = etAmount!!.text.toString().replace(",", "").toFloat()
            if (!Validators.isNullOrEmpty(etTip!!.text.toString())) {
                if ((etTip!!.text.toString().replace(",", "").toFloat() >= 0)) {
                    total_amount += etTip!!.text.toString().replace(",", "").toFloat()
                }
            }

            // A non-empty order_id takes precedence over the numeric _order_id.
            val orderId =
                if (toNonNullString(order_id) != "") order_id else _order_id.toString()
            lifecycleScope.launch(Dispatchers.IO) {
                val retrofit = RetrofitClientInstance.getRetrofitInstance()
                val api: InterfaceAPI? = retrofit?.create(InterfaceAPI::class.java)
                val call: Call<PaymentLink>? = api?.generatePaymentLink(
                    paymentLinkParams(total_amount)
                )
                call?.enqueue(object : Callback<PaymentLink?> {
                    override fun onResponse(
                        call: Call<PaymentLink?>,
                        response: Response<PaymentLink?>
                    ) {
                        // Success needs both a body and code 200; any other response reports the
                        // HTTP status message through generateLinkError.
                        if (response.body() != null && response.code() == 200) {
                            try {
                                if (activity != null) {
                                    requireActivity().runOnUiThread {
                                        progressDialog!!.dismiss()
                                        etAmount?.setText(null)
                                        etTip?.setText(null)
                                        etPhone?.setText(null)
                                        CommonFunctions.hideKeyboard(activity, etAmount)
                                        CommonFunctions.hideKeyboard(activity, etPhone)
                                        CommonFunctions.hideKeyboard(activity, etTip)
                                    }
                                }
                                // requireActivity throws if the fragment has been detached by now,
                                // and the surrounding catch absorbs it.
                                ToastUtils.makeToast(
                                    requireActivity(),
                                    "Payment link sent successfully"
                                )
                                // Only the order flow closes: it sets the app-wide sent flag and
                                // notifies the listener with an empty string before finishing or
                                // dismissing, so the listener runs while the dialog still exists.
                                if (from.equals("order", ignoreCase = true)) {
                                    myApp.isPaymentLinkSent = true
                                    if (dialogDismissListener != null) {
                                        dialogDismissListener!!.onDialogDismiss("")
                                    }
                                    if (toNonNullString(unique_id) != "") {
                                        activity!!.finish()
                                    } else {
                                        dismiss()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            generateLinkError(toNonNullString(response.message()))
                        }
                    }

                    override fun onFailure(call: Call<PaymentLink?>, t: Throwable) {
                        // Clears the app-wide bitmap before reporting the failure message.
                        myApp.paymentLinkBitmap = null
                        generateLinkError(toNonNullString(t.message))
                    }
                })
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    private var permission: MerchantUserPermission? = null

    /**
     * Assigned by the caller and invoked only after a successful send in the order flow.
     */
    var dialogDismissListener: DialogDismissListener? = null

    internal var progressDialog: AlertDialog? = null
    internal var etAmount: EditText? = null
    internal var etPhone: EditText? = null
    private var tvTip: TextView? = null


    /**
     * Shows the given message when it is non-empty and the generic message otherwise, after
     * dismissing the progress dialog.
     */
    internal fun generateLinkError(message: String) {
        if (activity != null) {
            requireActivity().runOnUiThread { progressDialog!!.dismiss() }
        }
        if (toNonNullString(message) != "") {
            ToastUtils.makeSnackToast(activity, message)
        } else {
            ToastUtils.showSnackBar(
                activity,
                llMainLayout,
                "Something went wrong!"
            )
        }
    }

    /**
     * Called once when the list mode opens and then from the Timer thread every 15 seconds. It
     * requests this business's links between fromDate and toDate. On code 200 it parses the "data"
     * array with Gson, replaces paymentLinks and rebuilds the display list. A transport failure is
     * only logged, so the list keeps its last contents.
     */
    private fun getRecentPaymentLinks() {
        lifecycleScope.launch(Dispatchers.IO) {
            val retrofit = RetrofitClientInstance.getRetrofitInstance()
            var call: Call<JSONObject>? = null
            val api: InterfaceAPI? = retrofit?.create(InterfaceAPI::class.java)
            if (api != null) {
                call = api.getRecentPaymentLinks(
                    toNonNullString(loggedInBusiness!!.id),
                    fromDate,
                    toNonNullString(toDate)
                )
            }
            call?.enqueue(object : Callback<JSONObject?> {
                override fun onResponse(
                    call: Call<JSONObject?>,
                    responseArray: Response<JSONObject?>
                ) {
                    if (responseArray.body() != null) {
                        val response = responseArray.body()!!
                        if (responseArray.isSuccessful && responseArray.code() == 200) {
                            try {
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds PaymentLink objects instead of maps.
                                val type = object : TypeToken<List<PaymentLink?>?>() {}.type
                                paymentLinks.clear()
                                paymentLinks.addAll(
                                    Gson().fromJson(
                                        response.getJSONArray("data")
                                            .toString(),
                                        type
                                    )
                                )
                                setUpAdapter()
                            } catch (e: Exception) {
                                try {
                                    e.printStackTrace()
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            }
                        } else {
                            generateErrorUI(responseArray.code(), responseArray.message())
                        }
                    } else {
                        generateErrorUI(responseArray.code(), responseArray.message())
                    }
                }

                override fun onFailure(call: Call<JSONObject?>, t: Throwable) {
                    Log.e("Throwable", "ThrowableThrowable " + t.message)
                }
            })
        }
    }

    /**
     * Generate UI on API fail
     */
    internal fun generateErrorUI(errorCode: Int, errorMessage: String = "") {
        if (activity != null) {
            requireActivity().runOnUiThread { progressDialog!!.dismiss() }
        }

        if (paymentLinks.size > 0) {
            tvTransactionTitle!!.visibility = View.VISIBLE
        } else {
            tvTransactionTitle!!.visibility = View.GONE
        }

        if (errorCode == 400) {
            LogUtils.e(errorMessage)
        }
    }

    /**
     * Day labels in "dd MMMM" form, newest first; they decide the order of the day groups.
     */
    private val dayMonth = ArrayList<String>()
    private val transactions = ArrayList<Any>()

    /**
     * Works on copies of the two calendars, moving the start back one more day, and adds a label
     * for each day while the walking date is still after that start. Today and yesterday are
     * therefore always covered. Each link's created time is reformatted to "dd MMMM" and matched
     * by string, so matching ignores the year. A day with at least one link adds an "EEE dd MMM"
     * header followed by its links; a day with none adds nothing.
     */
    internal fun setUpAdapter() {
        try {
            dayMonth.clear()
            val fromCalendarTemp = Calendar.getInstance()
            val toCalendarTemp = Calendar.getInstance()
            fromCalendarTemp.time = fromCalendar.time
            toCalendarTemp.time = toCalendar.time

            fromCalendarTemp.add(Calendar.DATE, -1)
            while (toCalendarTemp.after(fromCalendarTemp)) {
                val dMonth = CommonFunctions.formatMiliToDesireFormat(
                    toCalendarTemp.timeInMillis,
                    "dd MMMM"
                )
                dayMonth.add(dMonth)
                toCalendarTemp.add(Calendar.DATE, -1)
            }

            transactions.clear()
            for (ddMMM in dayMonth) {
                val dailyTransactions = ArrayList<Any>()
                for (`object` in paymentLinks) {
                    val transactionModel = `object` as PaymentLink
                    val transactionDateMonth = CommonFunctions.formatUnknownDateTime(
                        transactionModel.created,
                        PHP_DATE_TIME_FORMAT_ZULU,
                        "dd MMMM"
                    )
                    if (transactionDateMonth == ddMMM) {
                        dailyTransactions.add(transactionModel)
                    }
                }
                val boolean = dailyTransactions.size > 0
                if (boolean) {
                    val header = Header(
                        CommonFunctions.formatUnknownDateTime(
                            ddMMM, "dd MMMM",
                            "EEE dd MMM"
                        )
                    )
                    transactions.add(header)
                    transactions.addAll(dailyTransactions)
                }
            }
            // Needed because the adapter holds this same list instance and is not told about the
            // in-place changes otherwise.
            transactionsAndStatementsAdapter?.notifyDataSetChanged()

            if (paymentLinks.size > 0) {
                tvTransactionTitle!!.visibility = View.VISIBLE
            } else {
                tvTransactionTitle!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Start Timer for TimerTask
     */
    private fun startTimer() {
        timer = Timer()
        //initialize the TimerTask's job
        initTimerTask()
        try {
            if (timerTask != null) timer!!.schedule(timerTask, 1000, 15000)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The task only calls getRecentPaymentLinks, which moves the work onto lifecycleScope's IO
     * dispatcher.
     */
    private fun initTimerTask() {
        timerTask = object : TimerTask() {
            override fun run() {
                try {
                    getRecentPaymentLinks()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onStop() {
        CommonFunctions.hideKeyboard(activity, etAmount)
        super.onStop()
    }

    /**
     * Cancelling both the task and the timer stops the 15-second polling once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        if (timerTask != null) {
            timerTask!!.cancel()
        }
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * The dialog window exists only from this point, so making it non-cancelable, sizing it to the
     * full screen and aligning it to the end edge happen here instead of in onCreateView.
     */
    override fun onStart() {
        super.onStart()
        try {

            dialog!!.setCancelable(false)
            dialog!!.window!!
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog!!.window!!.setGravity(Gravity.END)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
