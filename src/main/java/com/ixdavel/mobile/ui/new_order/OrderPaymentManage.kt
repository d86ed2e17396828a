/*
 * Routes a payment through one flow per method. initPayment must run first: it fills the order,
 * amount and id fields that every flow reads, and wraps the result callback. Each flow collects
 * input in a dialog. It then either stores an OrderPayment through store, which also rewrites the
 * order's paid total and due amount, or passes a Stripe intent on to the result steps. Database
 * and network work runs on the IO dispatcher of the given lifecycle scope, and dialogs and
 * callbacks switch back to the main thread.
 */
package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.Gson
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.CardReaderPrintModel
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.BusinessCardReader
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.payment_module.card_reader.DialogDismissDataListener
import com.ixdavel.mobile.ui.payment_module.card_reader.SelectCardReaderDialogFragment
import com.ixdavel.mobile.ui.payment_module.card_reader.StripeBluetoothCardReaderPaymentFragment
import com.ixdavel.mobile.ui.payment_module.payment_link.PaymentLinkFragment
import com.ixdavel.mobile.utils.APPROVED
import com.ixdavel.mobile.utils.CARD_READER_PAYMENT_SUCCESS
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.DDMMYYYYHHMMA
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.utils.openConfirmationDialogCOMMON
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes a payment of an order, of one of its splits or, from the dashboard, of an amount alone: cash, cheque, card
 * (manual, card reader, MOTO) or payment link. Each payment is stored as an OrderPayment row, then the
 * listener hears 0 (stored), 450 (link sent) or CARD_READER_PAYMENT_SUCCESS with the card receipt.
 */
class OrderPaymentManage(val context: Context, val scope: LifecycleCoroutineScope, val activity: FragmentActivity) {
    val myApp = MyApp.ourInstance
    val appDatabase = myApp.appDatabase
    val myPreferences = myApp.myPreferences
    /**
     * Null when no admin is logged in or the admin has no selected business; merchant_service then
     * counts as not true, and both key choices below yield null.
     */
    private val business = myPreferences.loggedInAdmin?.selected_business
    /**
     * Built by initPayment from its onResult; every flow reports (code, data) through it, and
     * before initPayment runs, reports are dropped.
     */
    var onDismissClickListener: RecyclerViewItemClickListener? = null
    var progressBarDialog: AlertDialog? = null
    /**
     * Set only by initPayment. A flow reached before that, for example through the public
     * cardTypeSelectionForPayment, throws on this lateinit field or on the !! of the nullable
     * fields below.
     */
    lateinit var order: Order
    lateinit var selectedPaymentMethod: PaymentMethod
    var totalAmount: Float? = null
    var order_id: String? = null
    var order_split_id: String? = null
    var _order_split_id: Int? = null
    var unique_id: String? = null
    var _order_id: Int? = null
    /**
     * Read back by isFromExternalPayment(); when true, the payment link screen opens without order
     * arguments.
     */
    private var fromExternalPayment = false
    /**
     * Chosen in order: an account with a non-empty s_account_id gets a fixed key; otherwise
     * stripe_mode "live", in any case, picks the live key, and anything else, null included, picks
     * the test key.
     */
    val stripe_private_key: String? = when {
        !business?.s_account_id.isNullOrEmpty() -> "YOUR_STRIPE_SECRET_KEY"
        business?.stripe_mode.equals("live", true) -> business?.stripe_private_key_live
        else -> business?.stripe_private_key_test
    }
    /**
     * Same choice as above for the publishable key, which motoPayment passes to stripe-android.
     */
    private val stripe_public_key: String? = when {
        !business?.s_account_id.isNullOrEmpty() -> "YOUR_STRIPE_PUBLISHABLE_KEY"
        business?.stripe_mode.equals("live", true) -> business?.stripe_public_key_live
        else -> business?.stripe_public_key_test
    }

    /**
     * Copies every argument into the fields the flows read, wraps onResult and builds the progress
     * dialog, then starts exactly one flow.
     */
    fun initPayment(
        order: Order,
        selectedPaymentMethod: PaymentMethod,
        totalAmount: Float,
        order_id: String?,
        order_split_id: String?,
        _order_split_id: Int,
        unique_id: String?,
        _order_id: Int,
        isFromExternalPayment: Boolean = false,
        isFromPaymentLink: Boolean = false,
        isFromCardReaderPayment: Boolean = false,
        onResult: (Int, Any?) -> Unit
    ) {
        this.order = order
        this.selectedPaymentMethod = selectedPaymentMethod
        this.totalAmount = totalAmount
        this.order_id = order_id
        this.order_split_id = order_split_id
        this._order_split_id = _order_split_id
        this.unique_id = unique_id
        this._order_id = _order_id
        fromExternalPayment = isFromExternalPayment
        onDismissClickListener = RecyclerViewItemClickListener(onResult)
        progressBarDialog = CommonFunctions.customProgressDialog(activity)
        // The first matching branch wins. A card-reader flag or method id "9" beats the
        // payment-link and MOTO checks, and id "cc" reaches the card menu only when no flag is
        // set. Any other id with no flag is taken as cash.
        when {
            isFromCardReaderPayment || selectedPaymentMethod.id == "9" -> selectCardReader()
            isFromPaymentLink || selectedPaymentMethod.id == "3" -> sendPaymentLink()
            isFromExternalPayment || selectedPaymentMethod.id == "10" -> motoPayment()
            selectedPaymentMethod.id == "cc" -> showCardTypeSelection(this)
            else -> cashPayment()
        }
    }

    fun isFromExternalPayment() = fromExternalPayment

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    /** A payment row of this order (or split) for the amount. */
    private fun newPayment(methodId: String, name: String, amount: Float = totalAmount!!) = OrderPayment(
        _order_id = _order_id!!,
        _order_split_id = _order_split_id!!,
        payment_method_id = methodId,
        payment_method_name = name,
        updater_id = myPreferences.loggedInUser?.id,
        order_id = order_id,
        order_split_id = order_split_id?.takeIf { it != "" },
        amount = amount,
        unique_id = unique_id
    )

    /** Stores the payment, its change (0 but for cash) and the order's paid total; next runs on the main thread. */
    private fun store(orderPayment: OrderPayment, change: Float = 0f, next: () -> Unit) = scope.launch(Dispatchers.IO) {
        // Inserted before the paid total is read back, so the new row is included in total_paid.
        appDatabase.orderPaymentDao().insert(orderPayment)
        // Replaces due_amount with this payment's change rather than adding to the old value.
        order.due_amount = change
        order.updated_at = CommonFunctions.convertMsToDesiredFormat(
            System.currentTimeMillis(),
            PHP_DATE_TIME_FORMAT_ZULU
        )
        // Taken from the payment DAO after the insert, not computed here from the old total.
        order.total_paid = appDatabase.orderPaymentDao().getTotalPaidAmount(_order_id!!)
        appDatabase.orderDao().update(order)
        // The callback opens dialogs, so it is switched to the main thread.
        withContext(Dispatchers.Main) {
            next()
        }
    }

    /**
     * Cash: what is tendered pays up to the amount due (less leaves the rest due), the change is shown and stored as
     * the order's due_amount, which the receipt prints as CHANGE.
     */
    private fun cashPayment() = context.openConfirmationWithCallbackDialog(
        "Enter amount tendered",
        "Due: $currencySymbol${MyApp.df.format(totalAmount!!)}",
        "Cancel",
        "Confirm",
        true,
        true,
        { text ->
            val tendered = text.toFloatOrNull() ?: return@openConfirmationWithCallbackDialog
            // With 15.50 due, tendering 20 stores a 15.50 payment with 4.50 as due_amount, then
            // shows the change. Tendering 10 stores 10 with due_amount 0 and closes at once. Text
            // that is not a number returns without storing anything.
            val change = tendered - totalAmount!!
            store(newPayment("1", "Cash", minOf(tendered, totalAmount!!)), maxOf(change, 0f)) {
                if (change <= 0f) {
                    cashPaymentDismiss(this)
                } else {
                    context.openConfirmationWithCallbackDialog(
                        "Change: $currencySymbol${MyApp.df.format(change)}",
                        "",
                        "",
                        "Okay",
                        onConfirmClick = { cashPaymentDismiss(this) },
                        onCancelClick = {}
                    )
                }
            }
        },
        {}
    )

    private fun chequePayment() = context.openConfirmationWithCallbackDialog(
        "Enter cheque number",
        "",
        "Cancel",
        "Confirm",
        true,
        false,
        { number ->
            scope.launch(Dispatchers.IO) {
                // The row carries the typed cheque number and the full amount, and saving runs on
                // the IO dispatcher.
                saveChequePayment(this@OrderPaymentManage, newPayment("3", "Cheque").apply { cheque_number = number })
            }
        },
        {}
    )

    /** Card: card reader, manual card (taken on another terminal), MOTO or cheque. */
    fun cardTypeSelectionForPayment() {
        val dialog = Dialog(activity, R.style.RightToLeftDialogStyle)
        dialog.setContentView(R.layout.dialog_card_selection)
        // Card reader and MOTO stay visible only when merchant_service is true; null counts as not
        // true.
        if (business?.merchant_service != true) {
            listOf(R.id.cvCardReader, R.id.cvMoto).forEach { dialog.findViewById<View>(it).visibility = View.GONE }
        }
        // Wires a card so that it first closes the menu and then runs its flow, so the flow's own
        // dialog is not stacked over the menu.
        val choice = { id: Int, pay: () -> Unit ->
            dialog.findViewById<View>(id).setOnClickListener {
                dialog.dismiss()
                pay()
            }
        }
        // The close icon only closes the menu.
        choice(R.id.ivClose) {}
        choice(R.id.cvCardReader) { selectCardReader() }
        choice(R.id.cvManual) {
            // Manual card is stored at once for the full amount with mode "Manual"; no card is
            // charged in this flow.
            store(newPayment("2", "Card").apply { mode = "Manual" }) { notifyDismissClickListener() }
        }
        choice(R.id.cvMoto) { motoPayment() }
        choice(R.id.cvCheque) { chequePayment() }
        dialog.show()
    }

    /** The reader chosen (the default one preselected) becomes the default and takes the payment. */
    private fun selectCardReader() {
        val dialog = SelectCardReaderDialogFragment()
        dialog.setDialogDismissListener(object : DialogDismissListener {
            override fun onDialogDismiss(value: Any?) {
                // Any other value, null included, ends the flow with nothing stored or reported.
                if (value !is BusinessCardReader) return
                // Saved before paying, so the reader stays the default even if the payment then
                // fails.
                myPreferences.saveDefaultCardReader(value)
                payByCardReader(value)
            }
        })
        dialog.show(activity.supportFragmentManager, "select_card_reader")
    }

    private fun payByCardReader(reader: BusinessCardReader) {
        val dialog = StripeBluetoothCardReaderPaymentFragment()
        // The reader dialog receives the reader as JSON and the due amount as a Float.
        dialog.arguments = bundleOf("card_reader" to Gson().toJson(reader), "amount" to totalAmount!!)
        dialog.dialogDismissListener = object : DialogDismissDataListener {
            override fun onDialogDismiss(reader: Any?, cardName: String?, number: String?) {
                // Only a Stripe Terminal PaymentIntent counts as success. Its id is rewrapped as a
                // Succeeded stripe-android intent and passed, with the card name and number, to
                // RetrievePaymentIntentCallback.
                if (reader is com.stripe.stripeterminal.external.models.PaymentIntent) {
                    RetrievePaymentIntentCallback(this@OrderPaymentManage, cardName, number)
                        .onSuccess(readerIntent(reader.id, StripeIntent.Status.Succeeded))
                } else {
                    // Anything else is shown as the text of a toast and nothing is stored; a null
                    // value shows "null".
                    showCustomToast(context, reader.toString())
                }
            }

            // A failed payment goes through the same callback with a Canceled intent, no id, and
            // an empty card name and number.
            override fun onDialogDismissPaymentFailed() =
                RetrievePaymentIntentCallback(this@OrderPaymentManage, "", "")
                    .onSuccess(readerIntent(null, StripeIntent.Status.Canceled))
        }
        dialog.show(activity.supportFragmentManager, "card_reader")
    }

    /**
     * The reader's payment intent (captured at the backend, or failed) in stripe-android's model that the result steps
     * take.
     */
    private fun readerIntent(id: String?, status: StripeIntent.Status) = PaymentIntent(
        id = id,
        paymentMethodTypes = listOf("card_present"),
        amount = Math.round(totalAmount!! * 100).toLong(),
        canceledAt = 0,
        cancellationReason = null,
        captureMethod = PaymentIntent.CaptureMethod.Manual,
        clientSecret = null,
        confirmationMethod = PaymentIntent.ConfirmationMethod.Automatic,
        countryCode = null,
        created = System.currentTimeMillis() / 1000,
        currency = "gbp",
        description = null,
        isLiveMode = false,
        paymentMethod = null,
        paymentMethodId = null,
        receiptEmail = null,
        status = status,
        setupFutureUsage = null,
        lastPaymentError = null,
        shipping = null,
        unactivatedPaymentMethods = emptyList()
    )

    /**
     * Public entry point that only forwards its arguments to showStripeCardReaderResult.
     */
    fun manageStripeCardReaderResponse(
        paymentIntent: PaymentIntent,
        cardName: String,
        number: String,
        isSuccess: Boolean
    ) = showStripeCardReaderResult(paymentIntent, cardName, number, isSuccess)

    /** Hands the card receipt (card, entry mode, outcome, amount) to the caller, which prints it. */
    fun printUsingPaymentIntent(
        paymentIntent: PaymentIntent,
        cardName: String,
        number: String,
        entryMode: String,
        status: String,
        amount: String = MyApp.df.format(totalAmount!!)
    ) {
        // Only the given number follows the three masked groups, and the status string ends the
        // text.
        val content = "Card: $cardName\nNumber: **** **** **** $number\nEntry mode: $entryMode\n" +
            "Transaction: ${paymentIntent.id.toNonNullString()}\n$status"
        // Reports CARD_READER_PAYMENT_SUCCESS whatever the status. The model's last flag is true
        // only when status equals APPROVED, and the amount defaults to the current totalAmount
        // formatted by MyApp.df.
        onDismissClickListener?.onItemClick(
            CARD_READER_PAYMENT_SUCCESS,
            CardReaderPrintModel(
                content,
                "Please Retain Receipt",
                CommonFunctions.getCurrentTimeFormatted(DDMMYYYYHHMMA),
                entryMode,
                amount,
                status == APPROVED
            )
        )
    }

    /** The order's (or split's) payment link, or from the dashboard a link for an amount, with the recent links. */
    private fun sendPaymentLink() {
        val fragment = PaymentLinkFragment()
        // When fromExternalPayment is set, no arguments are passed, so the link screen gets no
        // order, unique id or total.
        if (!fromExternalPayment) {
            // Reads order.unique_id, so the order must already have been set by initPayment.
            fragment.arguments = bundleOf(
                "order_id" to order_id.toNonNullString(),
                "unique_id" to order.unique_id,
                "_order_id" to _order_id,
                "order_total" to totalAmount
            )
        }
        fragment.dialogDismissListener = object : DialogDismissListener {
            override fun onDialogDismiss(value: Any?) {
                // Any dismissal, whatever its value, reports code 450 with no data; this flow
                // stores no payment row.
                onDismissClickListener?.onItemClick(450, null)
            }
        }
        fragment.show(activity.supportFragmentManager, "payment_link")
    }

    /**
     * MOTO: the card typed in confirms a payment intent made by the backend, through stripe-android against Stripe's
     * servers; a failure is shown and the card can be typed again.
     */
    private fun motoPayment() {
        // Forces the MOTO method on this object, whichever branch of initPayment led here.
        selectedPaymentMethod = PaymentMethod("10", "Manual Card (MOTO)")
        val dialog = Dialog(activity, R.style.RightToLeftDialogStyle)
        dialog.setContentView(R.layout.fragment_place_order_moto_payment)
        val text = { id: Int -> dialog.findViewById<EditText>(id).text.toString().trim() }
        // Prefilled only for a positive amount, so a zero total leaves the field empty for typing.
        if (totalAmount!! > 0f) dialog.findViewById<EditText>(R.id.edtAmount).setText(MyApp.df.format(totalAmount!!))
        dialog.findViewById<View>(R.id.ivBack).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.btnPay).setOnClickListener {
            // Unparsable amounts become 0 and are rejected below.
            val amount = text(R.id.edtAmount).toFloatOrNull() ?: 0f
            // Expiry is split on "/": "12/27" gives [12, 27], while "1227" or "12/ab" leave fewer
            // than two numbers and are rejected. The year is passed to Stripe as typed.
            val expiry = text(R.id.etExpDate).split("/").mapNotNull { it.trim().toIntOrNull() }
            if (amount <= 0f || expiry.size != 2 || text(R.id.etCardNumber).isEmpty()) {
                return@setOnClickListener showCustomToast(context, "Please enter the amount and card details")
            }
            // The typed amount replaces totalAmount, so later steps of this flow use it.
            totalAmount = amount
            val card = PaymentMethodCreateParams.Card(
                number = text(R.id.etCardNumber),
                expiryMonth = expiry[0],
                expiryYear = expiry[1],
                cvc = text(R.id.etCvv)
            )
            // Amounts go in pence: 9.99 becomes "999", because 9.99f times 100 is just under 999
            // and is rounded, not truncated. transaction_type is "merchant" when there is no
            // connected account id, otherwise "connect".
            val params = hashMapOf(
                "amount" to "${Math.round(amount * 100)}",
                "currency" to "GBP",
                "business_id" to business?.id.toNonNullString(),
                "transaction_type" to if (business?.s_account_id.isNullOrEmpty()) "merchant" else "connect"
            )
            // Shown on the main thread before the network work starts; both the success path and
            // the failure path dismiss it.
            progressBarDialog!!.show()
            scope.launch(Dispatchers.IO) {
                try {
                    // execute() is a blocking Retrofit call, which is why this runs on the IO
                    // dispatcher.
                    val response = RetrofitClientInstance.getRetrofitInstance()!!
                        .create(InterfaceAPI::class.java)
                        .createPaymentIntent(params)
                        .execute()
                    // A missing body or client secret throws, so it ends in the same failure
                    // dialog as a network error.
                    val secret = response.body()?.paymentIntentModel?.client_secret
                        ?: throw IllegalStateException("Payment intent not found: ${response.message()}")
                    // The synchronous confirm blocks the coroutine until stripe-android returns
                    // the intent.
                    val intent = Stripe(context, stripe_public_key.toNonNullString()).confirmPaymentIntentSynchronous(
                        ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                            PaymentMethodCreateParams.create(card),
                            secret
                        )
                    )
                    // Both dialogs are closed on the main thread before the outcome is handled;
                    // handleMotoResponse itself is called from the IO coroutine.
                    withContext(Dispatchers.Main) {
                        progressBarDialog!!.dismiss()
                        dialog.dismiss()
                    }
                    handleMotoResponse(intent, MyApp.df.format(amount))
                } catch (e: Exception) {
                    // Any exception lands here: the progress dialog closes, but the card dialog
                    // stays open for another try.
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        progressBarDialog!!.dismiss()
                        context.openConfirmationDialogCOMMON("Payment Failed", e.message.toNonNullString(), "", "Okay")
                    }
                }
            }
        }
        dialog.show()
    }
}
