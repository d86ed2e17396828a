/*
 * Runs one card-present payment in a dialog through the Stripe Terminal SDK. It starts the
 * terminal (in Bluetooth mode only after the permission flow), reuses an already connected reader
 * or discovers and connects one. It then asks the backend for a payment intent, retrieves it in
 * the SDK, collects and processes the card, and asks the backend to capture it. Each step starts
 * the next from its success callback, so the order is fixed by the callbacks rather than by the
 * calls in onViewCreated. Progress and errors travel as local broadcasts from sendMessage to the
 * fragment's own receiver, which drives the message text and the progress and cancel visibility.
 * The outcome is handed to dialogDismissListener.
 */
package com.ixdavel.mobile.ui.payment_module.card_reader

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Context.BLUETOOTH_SERVICE
import android.content.Context.CLIPBOARD_SERVICE
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.PaymentIntentResponse
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.BusinessCardReader
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CARD_READER_MESSAGE
import com.ixdavel.mobile.utils.ErrorResponse
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.TerminalApplicationDelegate
import com.stripe.stripeterminal.external.callable.BluetoothReaderListener
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.callable.UsbReaderListener
import com.stripe.stripeterminal.external.models.BatteryStatus
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.DiscoveryMethod
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage
import com.stripe.stripeterminal.external.models.ReaderEvent
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.SimulateReaderUpdate
import com.stripe.stripeterminal.external.models.SimulatedCard
import com.stripe.stripeterminal.external.models.SimulatorConfiguration
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Implements the terminal listener and both the Bluetooth and USB reader listener interfaces, so
 * connectReader can pass this as the reader listener in either mode. Software update, display and
 * battery callbacks are turned into status messages.
 */
class StripeBluetoothCardReaderPaymentFragment : DialogFragment(), BluetoothReaderListener,
    TerminalListener, UsbReaderListener {
    private var pbLoading: ProgressBar? = null
    /**
     * Set to the reader that initialize finds already connected, or to the reader a successful
     * connect returns.
     */
    var stripeReader: Reader? = null
    private var btnCancel: Button? = null
    /**
     * Read once, when the fragment is constructed, from the logged-in admin's selected business.
     * Its id goes into the token provider and both backend requests, and its s_account_id picks
     * the transaction type.
     */
    private val merchantBusinesses: Business? = MyApp.ourInstance.myPreferences.loggedInAdmin?.selected_business
    /**
     * Parsed from the "card_reader" argument. s_location_id is used for the token provider and for
     * connecting, and serial_number picks among discovered readers. s_terminal_id is overwritten
     * with the connected reader's id before the payment intent is requested.
     */
    private var cardReader: BusinessCardReader? = null
    private var tvMessage: TextView? = null
    var readerSelectionDisplayed: Boolean = false
    /**
     * Backing list handed to the adapter; discovery results reach it through updateReaders.
     */
    private val cardReaderObjects = ArrayList<Any>()
    private var cardReaderAdapter: CardReaderAdapter? = null
    private var rvReaders: RecyclerView? = null
    private var llReaderView: ConstraintLayout? = null
    private var llLoaderView: ConstraintLayout? = null
    var myApp = MyApp.ourInstance
    /**
     * isUbEnableStatus from these preferences decides USB versus Bluetooth for permissions,
     * enabling the adapter, discovery and connection.
     */
    var myPreferences = myApp.myPreferences
    /**
     * Handle returned by discoverReaders; onDestroyView cancels it so discovery does not outlive
     * the dialog.
     */
    private var cancelableDiscovery: Cancelable? = null
    var readersFound: Boolean = false
    /**
     * Set by the caller. It receives a failure when the cancel button is pressed or the terminal
     * cannot start, and the intent plus card brand and last four digits after capture.
     */
    var dialogDismissListener: DialogDismissDataListener? = null
    /**
     * The "amount" argument in major units; generatePaymentIntentParams converts it to minor
     * units.
     */
    private var amount: Float? = null
    override fun getTheme(): Int {
        return R.style.MyDialog
    }

    /**
     * Defaults to true. It is passed as the simulated flag of discovery and also installs the
     * simulator configuration, so the value must be set before discoverReaders runs.
     */
    var isSimulated = true
    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; the dialog takes the full
        // width and only the height its content needs.
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_stripe_bluetooth_fragment, container, false)
    }


    /**
     * Steps run in a set order: the SDK's application hook runs first, then the receiver is
     * registered, arguments are parsed, and views are built. Terminal start-up comes last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val application: Application = requireActivity().application

            TerminalApplicationDelegate.onCreate(application)

            // Registered before any step can call sendMessage, so even the first status reaches
            // tvMessage. It is unregistered in onDestroyView.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver, IntentFilter(CARD_READER_MESSAGE))
            if (arguments != null) {
                // The reader arrives as a JSON string. A malformed one throws JsonSyntaxException,
                // caught below, which skips view setup and terminal start entirely.
                cardReader = Gson().fromJson(requireArguments().getString("card_reader"), BusinessCardReader::class.java)
                amount = requireArguments().getFloat("amount")
            }
            initViews(view)
            setListeners()
            // USB mode goes straight to initialize. In Bluetooth mode, initialize waits on the
            // permission flow.
            if (!myPreferences.isUbEnableStatus) {
                requestBluetoothPermissions()
            } else {
                initialize()
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the views, shows the loader with the reader list hidden, and wires the list adapter.
     * The adapter's click handler connects the tapped reader using the configured location.
     */
    private fun initViews(view: View) {
        pbLoading = view.findViewById(R.id.pbLoading)
        tvMessage = view.findViewById(R.id.tvMessage)
        btnCancel = view.findViewById(R.id.btnCancel)
        llReaderView = view.findViewById(R.id.llReadersView)
        llLoaderView = view.findViewById(R.id.llLoaderView)
        llReaderView!!.visibility = View.GONE
        rvReaders = view.findViewById(R.id.rvCardReaders)
        rvReaders!!.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        cardReaderAdapter = CardReaderAdapter(cardReaderObjects) { _: Int, obj: Any? ->
            if (obj is Reader) {
                llLoaderView!!.visibility = View.VISIBLE
                llReaderView!!.visibility = View.GONE
                connectReader(obj, toNonNullString(cardReader!!.s_location_id))
            }
        }

        rvReaders!!.adapter = cardReaderAdapter
        // Hidden until a status of 2 makes the receiver show it.
        btnCancel!!.visibility = View.GONE
        // In Bluetooth mode the adapter is also switched on here, alongside the permission request
        // made from onViewCreated.
        if (!myPreferences.isUbEnableStatus) {
            enableBluetooth()
        }
    }


    private fun enableBluetooth() {
        try {
            // On Android 12 or later without BLUETOOTH_CONNECT, it only asks for that permission
            // with request code 2 and does not enable the adapter. This fragment's
            // onRequestPermissionsResult reacts only to code 100.
            if (ContextCompat.checkSelfPermission(requireActivity(), BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(
                    requireActivity(), arrayOf(BLUETOOTH_CONNECT),
                    2
                )
            } else {
                val bluetoothManager = requireActivity().getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                // From Android 12 the adapter comes from BluetoothManager; earlier versions use
                // the default adapter.
                val bluetoothAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    bluetoothManager.adapter
                else
                    BluetoothAdapter.getDefaultAdapter()
                // enable is called only when the adapter is off. Any exception is printed and the
                // dialog carries on.
                if (!bluetoothAdapter.isEnabled) {
                    bluetoothAdapter.enable()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListeners() {
        // Cancel reports a failed payment to the listener before dismissing, so the caller learns
        // of the outcome before the dialog closes.
        btnCancel!!.setOnClickListener {
            dialogDismissListener?.onDialogDismissPaymentFailed()
            dismiss()
        }
        // Tapping the message copies its current text to the clipboard, so an error can be pasted
        // elsewhere.
        tvMessage!!.setOnClickListener {
            val clipboard = requireActivity().getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", tvMessage!!.text.toString())
            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * When the system says a rationale is due for BLUETOOTH_SCAN, no request is made and
     * initialize runs at once, whatever the permission state.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun requestBluetoothPermissions() {
        // The request is made only on Android 12 or later, when either permission is missing and
        // no rationale is due. initialize() then runs from onRequestPermissionsResult, once the
        // user has answered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (requireActivity().checkSelfPermission(BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED || requireActivity().checkSelfPermission(BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) && !ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(), BLUETOOTH_SCAN
            )
        ) {
            Log.w(
                this.javaClass.name,
                "requestBluetoothPermissions() BLUETOOTH_SCAN AND BLUETOOTH_CONNECT permissions needed => requesting them..."
            )
            // The fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult under code 100.
            requestPermissions(arrayOf(BLUETOOTH_SCAN, BLUETOOTH_CONNECT), 100) // join 2 permissions request
            return
        }
        initialize()
    }

    // Any answer to the Bluetooth request starts the terminal; without the permissions, discovery
    // fails and shows the cancel button.
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 100) initialize()
    }

    // The status receiver and a discovery still running end with the dialog's views.
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(broadcastReceiver)
        // Cancelling reports through the same callback used for discovery, so a cancel failure is
        // posted as an error status.
        cancelableDiscovery?.cancel(callback)
        super.onDestroyView()
    }

    /**
     * Terminal is a process-wide singleton and is initialized only once. Later dialogs reuse it,
     * along with the token provider built from the first dialog's location id and business id. A
     * TerminalException here is passed to the listener as a location-services message and the
     * dialog closes.
     */
    private fun initialize() {
        try {
            if (!Terminal.isInitialized()) {
                Terminal.initTerminal(
                    requireActivity(), LogLevel.VERBOSE,
                    CustomTokenProvider(toNonNullString(cardReader!!.s_location_id), toNonNullString(merchantBusinesses!!.id)), CustomTerminalEventListener(activity),
                )
            } else {
                LogUtils.e("Terminal already initialized")
            }
        } catch (e: TerminalException) {
            if (dialogDismissListener != null)
                dialogDismissListener!!.onDialogDismiss("Location services are required in order to initialize the Terminal", "", "")
            dismiss()
            return
        }
        // Re-registered on every call, so terminal-level callbacks reach the current dialog
        // instance.
        Terminal.getInstance().setTerminalListener(this)
        val connectedReader: Reader? = Terminal.getInstance().connectedReader
        // A reader left connected by an earlier dialog skips discovery. Its id is recorded as
        // s_terminal_id before the intent is requested, because the request parameters read that
        // field.
        if (connectedReader != null) {
            requireActivity().runOnUiThread {
                stripeReader = connectedReader
                cardReader!!.s_terminal_id = connectedReader.id
                createPaymentIntent()
            }
        } else {
            discoverReaders()
        }
    }

    /**
     * Configures the simulator when needed, posts a status, and starts asynchronous discovery.
     * Discovery results arrive in onUpdateDiscoveredReaders, and completion or failure arrives in
     * callback.
     */
    private fun discoverReaders() {
        LogUtils.e("Discovering Readers")
        try {
            if (isSimulated) {
                // With SimulateReaderUpdate.RANDOM the simulated reader may offer a software
                // update, which exercises the update callbacks at the end of this class.
                val simulatorConfiguration = SimulatorConfiguration(SimulateReaderUpdate.RANDOM, SimulatedCard("6011000990139424"))
                Terminal.getInstance().setSimulatorConfiguration(simulatorConfiguration)
            }
            // Select the discovery method.
            sendMessage("Discovering readers...", 0)
            var config: DiscoveryConfiguration
            if (myPreferences.isUbEnableStatus)
                // The first constructor argument is the discovery timeout in seconds; the method
                // follows isUbEnableStatus.
                config = DiscoveryConfiguration(30, DiscoveryMethod.USB, isSimulated)
            else
                config = DiscoveryConfiguration(30, DiscoveryMethod.BLUETOOTH_SCAN, isSimulated)

            // The listener can be called more than once as readers appear, and each call re-runs
            // the choice below on the UI thread.
            cancelableDiscovery = Terminal.getInstance().discoverReaders(
                config,
                object : DiscoveryListener {
                    @SuppressLint("SetTextI18n")
                    override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
                        LogUtils.e("TERMINAL:::Discovery result::" + readers.size)
                        activity!!.runOnUiThread {
                            // A single discovered reader is connected straight away, without
                            // comparing serial numbers.
                            if (readers.size == 1) {
                                llLoaderView!!.visibility = View.VISIBLE
                                llReaderView!!.visibility = View.GONE
                                connectReader(readers[0], toNonNullString(cardReader!!.s_location_id))
                            } else {
                                // With zero or several readers, a case-insensitive serial
                                // comparison is used. For example, a configured serial of "ABC123"
                                // matches a discovered "abc123". An empty list falls through to
                                // the picker with nothing in it.
                                val filterSerialList = ArrayList<Reader>()
                                for (i in readers.indices) {
                                    LogUtils.e("List:::Serial numner::" + readers[i].serialNumber + " card reader serial number " + cardReader!!.serial_number)
                                    if (cardReader!!.serial_number != null && readers[i].serialNumber != null) {

                                        if (readers[i].serialNumber!!.lowercase(Locale.getDefault()) == cardReader!!.serial_number!!.lowercase(Locale.getDefault())) {
                                            filterSerialList.add(readers[i])
                                        }
                                    }
                                }
                                if (filterSerialList.isNotEmpty()) {
                                    // Connect to the first reader matching the configured serial number
                                    llLoaderView!!.visibility = View.VISIBLE
                                    llReaderView!!.visibility = View.GONE
                                    connectReader(filterSerialList[0], toNonNullString(cardReader!!.s_location_id))
                                } else {
                                    // No serial number match: let the user pick a reader
                                    llLoaderView!!.visibility = View.GONE
                                    llReaderView!!.visibility = View.VISIBLE
                                    // The picker is given every discovered reader, not just the
                                    // filtered ones.
                                    cardReaderAdapter!!.updateReaders(readers)
                                }
                            }
                        }
                    }
                },
                callback
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Discovery completion is only logged, and a failure is shown with the cancel button. Readers
     * reach the UI solely through onUpdateDiscoveredReaders.
     */
    val callback: Callback = object : Callback {

        override fun onSuccess() {
            LogUtils.e("On success")
        }

        override fun onFailure(e: TerminalException) {
            LogUtils.e("on failure: " + e.errorMessage)
            sendMessage(e.errorMessage, 2)
        }
    }


    /**
     * Connects over USB or Bluetooth according to isUbEnableStatus, always with the given
     * location. Both branches have the same callbacks: success records the reader and starts the
     * payment intent, and failure posts the SDK error code and message as status 2.
     */
    private fun connectReader(reader: Reader, locationId: String) {
        try {
            sendMessage("Connecting to terminal: ${reader.serialNumber}", 0)
            // Built on every call but only used by the Bluetooth branch.
            val connectionConfig = ConnectionConfiguration.BluetoothConnectionConfiguration(locationId)
            if (myPreferences.isUbEnableStatus)
                Terminal.getInstance().connectUsbReader(
                    reader,
                    ConnectionConfiguration.UsbConnectionConfiguration(locationId), this, object : ReaderCallback {
                        override fun onSuccess(reader: Reader) {
                            // Switches to the UI thread before recording the reader id, because
                            // createPaymentIntent and its parameters read s_terminal_id.
                            activity!!.runOnUiThread {
                                stripeReader = reader
                                cardReader!!.s_terminal_id = reader.id
                                createPaymentIntent()
                            }
                        }

                        override fun onFailure(e: TerminalException) {
                            e.printStackTrace()
                            // trimIndent removes the shared indentation, giving three lines: a
                            // heading, the code, and the message.
                            sendMessage(
                                """
                            Terminal Exception
                            Code:${e.errorCode}
                            ${e.errorMessage}
                            
                            """.trimIndent(), 2
                            )
                        }
                    }
                )

            else
                Terminal.getInstance().connectBluetoothReader(
                    reader, connectionConfig, this,
                    object : ReaderCallback {
                        override fun onSuccess(reader: Reader) {
                            // Same as the USB branch: the connected reader's id becomes
                            // s_terminal_id before the intent request.
                            activity!!.runOnUiThread {
                                stripeReader = reader
                                cardReader!!.s_terminal_id = reader.id
                                createPaymentIntent()
                            }
                        }

                        override fun onFailure(e: TerminalException) {
                            e.printStackTrace()
                            sendMessage(
                                """
                            Terminal Exception
                            Code:${e.errorCode}
                            ${e.errorMessage}
                            
                            """.trimIndent(), 2
                            )
                        }
                    }
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds the body of the create-intent request. The amount is multiplied by 100, formatted
     * with MyApp.df, parsed back to Float and truncated. For example, 12.5 becomes 1250.0 and is
     * sent as "1250", provided df's output parses as a Float.
     */
    private fun generatePaymentIntentParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Formatting before the toInt lets df's rounding decide products that fall just below a
        // whole number, which toInt alone would cut down.
        params["amount"] = "" + (MyApp.df.format(amount!! * 100).toFloat()).toInt()
        params["currency"] = "GBP"
        // A null or empty s_account_id gives "merchant"; any other value gives "connect". The
        // currency is fixed to GBP.
        params["transaction_type"] = if (merchantBusinesses!!.s_account_id.isNullOrEmpty()) "merchant" else "connect"
        params["business_id"] = toNonNullString(merchantBusinesses.id)
        // The connected reader's id is preferred, and the configured reader's own id is used when
        // none has been recorded.
        if (cardReader!!.s_terminal_id != null)
            params["s_terminal_id"] = toNonNullString(cardReader!!.s_terminal_id)
        else
            params["s_terminal_id"] = toNonNullString(cardReader!!.id)
        return params
    }

    /**
     * Checks connectivity, then asks the backend for a payment intent. A non-empty client_secret
     * in the response is retrieved through the SDK, and the intent is passed to
     * collectPaymentMethod on the UI thread. Every other outcome ends in a status of 2.
     */
    private fun createPaymentIntent() {
        try {
            if (!isNetworkConnected(myApp)) {
                sendMessage("Please check your internet connection", 2)
                return
            }
            // The IO coroutine only builds and enqueues the call. Retrofit delivers the result to
            // the callback below, and lifecycleScope ties the launch to the fragment's lifecycle.
            lifecycleScope.launch(Dispatchers.IO) {
                val retrofit = RetrofitClientInstance.retrofitInstance
                val apiInterface = retrofit?.create(InterfaceAPI::class.java)
                val call = apiInterface?.createPaymentIntent(generatePaymentIntentParams())
                call?.enqueue(object : retrofit2.Callback<PaymentIntentResponse> {
                    @SuppressLint("LongLogTag")
                    override fun onResponse(
                        call: Call<PaymentIntentResponse>,
                        responseBody: Response<PaymentIntentResponse>
                    ) {
                        try {
                            val response = responseBody.body()
                            if (response != null) {
                                // A missing intent model or secret comes out as an empty string
                                // and is reported as "payment intent not found".
                                if (toNonNullString(response.paymentIntentModel?.client_secret) != "") {
                                    Terminal.getInstance().retrievePaymentIntent(
                                        toNonNullString(response.paymentIntentModel?.client_secret),
                                        object : PaymentIntentCallback {
                                            override fun onSuccess(paymentIntent: PaymentIntent) {
                                                sendMessage("Please present card", 0)

                                                activity!!.runOnUiThread {
                                                    collectPaymentMethod(paymentIntent)
                                                }
                                            }

                                            override fun onFailure(e: TerminalException) {
                                                LogUtils.e("Error while retriving intent")
                                                e.printStackTrace()
                                                sendMessage(if (toNonNullString(e.message) == "") "Payment Failed" else e.message, 2)
                                            }
                                        }
                                    )
                                } else
                                    sendMessage("Something went wrong:- payment intent not found", 2)
                            } else {
                                // With no body, the error body is parsed as an ErrorResponse. A
                                // null result or an empty message gives the generic text.
                                val errorType = object : TypeToken<ErrorResponse?>() {}.type
                                val errorResponse: ErrorResponse? = Gson().fromJson(
                                    responseBody.errorBody()!!.charStream(),
                                    errorType
                                )
                                if (errorResponse == null || toNonNullString(errorResponse.message) == "")
                                    sendMessage("Something went wrong:-", 2)
                                else
                                    sendMessage("Something went wrong:- ${errorResponse.message}", 2)
                            }
                        } catch (e: Exception) {
                            // Any exception, including a failed parse of the error body, is shown
                            // with its message.
                            e.printStackTrace()
                            sendMessage("Something went wrong ${e.message}", 2)
                        }
                    }

                    // Transport failures show a fixed text; the throwable is not displayed.
                    override fun onFailure(call: Call<PaymentIntentResponse>, t: Throwable) {
                        sendMessage("Payment Failed: ", 2)
                    }
                })

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The SDK waits for a card on the reader, and prompts arrive meanwhile through
     * onRequestReaderDisplayMessage. On success the updated intent goes to processPayment.
     */
    fun collectPaymentMethod(paymentIntent: PaymentIntent) {
        try {


            LogUtils.e("Collecting Payment method")
            Terminal.getInstance().collectPaymentMethod(
                paymentIntent,
                object : PaymentIntentCallback {
                    override fun onSuccess(paymentIntent: PaymentIntent) {
                        LogUtils.e("Processing payment intent")
                        sendMessage("Processing payment", 0)

                        processPayment(paymentIntent)
                    }

                    // The exception is serialized to JSON for the log in addition to its error
                    // code.
                    override fun onFailure(exception: TerminalException) {
                        sendMessage("Error while processing payment", 2)
                        LogUtils.e(Gson().toJson(exception))
                        LogUtils.e("Error while collecting payment method:" + exception.errorCode)
                        exception.printStackTrace()
                    }
                }
            )
        } catch (e: Exception) {
            sendMessage("Something went wrong ${e.message}", 2)
            e.printStackTrace()
        }
    }

    /**
     * Hands the collected intent to the SDK for processing. Success moves on to the backend
     * capture, and failure shows the SDK's errorMessage with status 2.
     */
    private fun processPayment(paymentIntent: PaymentIntent) {
        try {
            LogUtils.e("Process payment intent")
            Terminal.getInstance().processPayment(
                paymentIntent,
                object : PaymentIntentCallback {
                    override fun onSuccess(paymentIntent: PaymentIntent) {
                        capturePaymentIntent(paymentIntent)
                    }

                    override fun onFailure(e: TerminalException) {
                        LogUtils.e(e.errorMessage)
                        LogUtils.e("Process payment error")
                        sendMessage(e.errorMessage, 2)

                    }
                }
            )
        } catch (e: Exception) {
            sendMessage("Something went wrong ${e.message}", 2)
            e.printStackTrace()
        }
    }

    /**
     * Builds the body of the capture request. The intent id must not be null, and s_terminal_id
     * has the same fallback as in generatePaymentIntentParams.
     */
    private fun getCapturePaymentIntentParams(payment_intent_id: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["payment_intent_id"] = payment_intent_id!!
        params["business_id"] = toNonNullString(merchantBusinesses!!.id)
        if (cardReader!!.s_terminal_id != null)
            params["s_terminal_id"] = toNonNullString(cardReader!!.s_terminal_id)
        else
            params["s_terminal_id"] = toNonNullString(cardReader!!.id)
        return params
    }

    /**
     * Asks the backend to capture the processed intent. The response body is untyped, so it is
     * turned into a Gson tree and then into org.json to read the card brand and last four digits.
     * The listener gets those values, or empty strings, and the dialog closes.
     */
    @SuppressLint("LongLogTag")
    private fun capturePaymentIntent(paymentIntent: PaymentIntent) {
        try {
            if (!isNetworkConnected(myApp)) {
                sendMessage("Please check your internet connection", 2)
                return
            }
            lifecycleScope.launch(Dispatchers.IO) {
                val retrofit = RetrofitClientInstance.retrofitInstance
                val apiInterface = retrofit?.create(InterfaceAPI::class.java)
                val call = apiInterface?.capturePaymentIntent(getCapturePaymentIntentParams(paymentIntent.id))
                call?.enqueue(object : retrofit2.Callback<Any?> {
                    override fun onResponse(call: Call<Any?>, responseBody: Response<Any?>) {
                        var card_name = ""
                        var card_number = ""
                        try {
                            val response = responseBody.body()
                            // A null body is reported as an error and stops the flow, so the
                            // listener is not called.
                            if (response == null) {
                                sendMessage("Something went wrong ", 2)
                                return
                            }
                            // Success is reported as soon as the capture call answers with a body.
                            // The parsing below only pulls the card brand and last four digits for
                            // the listener, so a parse failure does not undo this status.
                            sendMessage("Payment successful", 1)
                            try {
                                // Assumes the body is a JSON object. For
                                // {"charges":{"data":[{"payment_method_details":{"card_present":{"brand":"visa","last4":"1234"}}}]}},
                                // card_name becomes "visa" and card_number becomes "1234".
                                val jsonObject = Gson().toJsonTree(response).asJsonObject
                                val jsonObj = JSONObject(jsonObject.toString() + "")
                                val charges = jsonObj.getJSONObject("charges")
                                val data = charges.getJSONArray("data")
                                // An empty data array leaves both strings empty. A missing object
                                // on the path throws JSONException, which posts an error but still
                                // reaches the listener below.
                                if (data.length() > 0) {
                                    val jsonObject1 = data.getJSONObject(0)
                                    val payment_method_details = jsonObject1.getJSONObject("payment_method_details")
                                    val card_present = payment_method_details.getJSONObject("card_present")
                                    if (card_present.has("brand")) {
                                        card_name = card_present.getString("brand")
                                    }
                                    if (card_present.has("last4")) {
                                        card_number = card_present.getString("last4")
                                    }
                                }
                            } catch (e: JSONException) {
                                sendMessage("Something went wrong ${e.message}", 2)
                                e.printStackTrace()
                            }

                            if (dialogDismissListener != null)
                                dialogDismissListener!!.onDialogDismiss(paymentIntent, card_name, card_number)
                            // The response can arrive after the dialog is gone; dismiss is called
                            // only while the fragment is still added.
                            if (isAdded)
                                dismiss()
                        } catch (e: JSONException) {
                            e.printStackTrace()

                            sendMessage("Something went wrong ${e.message}", 2)
                        }
                    }

                    // A transport failure during capture is shown with a fixed text; the listener
                    // is not called.
                    override fun onFailure(call: Call<Any?>, t: Throwable) {
                        sendMessage("Payment Failed: ", 2)
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Receives each status broadcast and applies it on the UI thread. A non-empty message replaces
     * tvMessage and is also copied to the clipboard. Status 2 swaps the progress bar for the
     * cancel button, and any other status shows progress again.
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.extras != null && activity != null) {
                    activity!!.runOnUiThread {
                        val message = intent.getStringExtra("message")
                        val status = intent.getIntExtra("status", 0)
                        // A broadcast without a message leaves the text unchanged but still
                        // updates visibility.
                        if (!Validators.isNullOrEmpty(message) && activity != null) {
                            activity!!.runOnUiThread {
                                tvMessage!!.text = intent.getStringExtra("message")
                                val clipboard = activity!!.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = ClipData.newPlainText("label", message)
                                clipboard.setPrimaryClip(clip)
                            }
                        }
                        if (status == 2) {

                            pbLoading!!.visibility = View.GONE
                            btnCancel!!.visibility = View.VISIBLE
                        } else {
                            btnCancel!!.visibility = View.GONE
                            pbLoading!!.visibility = View.VISIBLE

                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // status: 0 while working, 1 on success, 2 on error (shows the cancel button)
    fun sendMessage(message: String?, status: Int) {
        try {
            // The action matches the filter registered in onViewCreated. A null message adds no
            // extra, so the receiver only adjusts visibility.
            val pushNotification = Intent(CARD_READER_MESSAGE)
            pushNotification.putExtra("status", status)
            LogUtils.e("TERMINAL::" + message)

            if (message != null)
                pushNotification.putExtra("message", message)

            // Delivery goes through the local broadcast manager, so SDK and Retrofit callbacks on
            // other threads can call this. Once the fragment is detached, requireActivity throws
            // and the status is printed and dropped.
            LocalBroadcastManager.getInstance(
                requireActivity()
            ).sendBroadcast(pushNotification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStartInstallingUpdate(readerSoftwareUpdate: ReaderSoftwareUpdate, cancelable: Cancelable?) {
        sendMessage("Update installing", 0)
    }

    override fun onReportReaderSoftwareUpdateProgress(v: Float) {
        // The progress fraction is scaled to a percentage, so 0.5 becomes 50 as formatted by
        // MyApp.df.
        sendMessage("Updating " + MyApp.df.format(100 * v) + "%", 0)
    }

    override fun onFinishInstallingUpdate(readerSoftwareUpdate: ReaderSoftwareUpdate?, e: TerminalException?) {
        // Posted with status 0 whether or not the exception argument is set.
        sendMessage("Finishing Updating", 0)
    }

    override fun onReportAvailableUpdate( readerSoftwareUpdate: ReaderSoftwareUpdate) {
        sendMessage("Update available", 0)
    }

    override fun onRequestReaderInput(readerInputOptions: ReaderInputOptions) {
    }

    override fun onRequestReaderDisplayMessage(readerDisplayMessage: ReaderDisplayMessage) {
        // The display message's string form is placed under a "Message" line.
        sendMessage("Message\n" + readerDisplayMessage, 0)
    }

    override fun onReportReaderEvent(readerEvent: ReaderEvent) {
    }

    override fun onReportLowBatteryWarning() {
        // Reported as status 0, so the payment flow continues and cancel stays hidden.
        sendMessage("Low battery please recharge the reader", 0)
    }

    override fun onBatteryLevelUpdate(v: Float, batteryStatus: BatteryStatus, b: Boolean) {
    }

    override fun onUnexpectedReaderDisconnect(reader: Reader) {
        // Status 2 shows the cancel button so the user can leave. No reconnect is attempted here.
        sendMessage("Unexpected Reader Disconnect " + reader.serialNumber, 2)
    }
}
