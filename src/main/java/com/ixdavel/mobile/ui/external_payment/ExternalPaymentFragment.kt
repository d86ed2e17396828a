/*
 * Takes a payment that is not tied to any order: MOTO, a card reader payment with a typed amount,
 * or a pay-by-link payment, each handed to OrderPaymentManage with an empty Order and
 * PaymentMethod. On CARD_READER_PAYMENT_SUCCESS the returned CardReaderPrintModel is stored as an
 * OrderExternalPayment and, if it succeeded, also posted to the server on an IO coroutine. The
 * default printer's model name then picks one of three receipt chains (ZoneRich, Sunmi, CS20).
 * Each chain prints a Merchant Copy and then a Customer Copy, either at once or after a
 * confirmation dialog, as the business's auto print flags decide. totalAmount is the shared state:
 * every option clears it, the amount dialog or the MOTO result fills it, and the stored record and
 * every receipt read it.
 */
package com.ixdavel.mobile.ui.external_payment

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.CardReaderPrintModel
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.databinding.FragmentExternalPaymentBinding
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.OrderExternalPayment
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.printer.CS20PrintHelper
import com.ixdavel.mobile.printer.SunmiPrinter
import com.ixdavel.mobile.printer.ZoneRichPrinter
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.ui.new_order.OrderPaymentManage
import com.ixdavel.mobile.utils.APPROVED
import com.ixdavel.mobile.utils.CARD_READER_PAYMENT_SUCCESS
import com.ixdavel.mobile.utils.DECLINED
import com.ixdavel.mobile.utils.EXTERNAL_CARD_READER_PAYMENT
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.view.View
import retrofit2.Call
import org.json.JSONObject

/**
 * Acts as the click listener for the back button and for the three payment options wired in
 * setClickListener.
 */
class ExternalPaymentFragment : BaseFragment<FragmentExternalPaymentBinding>(), View.OnClickListener {


    /**
     * Both are read from MyApp.ourInstance when the fragment is constructed, so that instance must
     * exist before this fragment is created.
     */
    var myApp: MyApp = MyApp.ourInstance
    var appDatabase: AppDatabase = myApp.appDatabase
    /**
     * Assigned in setupUI; callExternalPaymentApi reads it later from an IO coroutine to fill
     * updater_id.
     */
    lateinit var myPreferences: MyPreferences
    private lateinit var zoneRichPrinter: ZoneRichPrinter
    /**
     * Stays null when there is no default printer; a successful payment is then still recorded but
     * no receipt is printed.
     */
    private var defaultPrinter: Printer? = null
    lateinit var selectedBusiness: Business
    /**
     * Amount as text, shared by the amount dialog, the MOTO result, the stored record and every
     * receipt line.
     */
    var totalAmount = ""
    /**
     * Holds the manager only while a payment is running; the result callback sets it back to null.
     */
    var orderPaymentManage: OrderPaymentManage? = null
    /**
     * 0 is the default, 1 is centre and 2 is right, taken from the ticket_header_type setting;
     * only the ZoneRich and Sunmi receipts receive it.
     */
    private var headerAlignment = 0
    private lateinit var cs20PrintHelper: CS20PrintHelper
    private lateinit var sunmiPrinter: SunmiPrinter


    override fun getLayoutId(): Int {
        return R.layout.fragment_external_payment
    }

    /**
     * Reads settings and builds the printer helpers before any click listener is attached, because
     * every later path relies on them.
     */
    override fun setupUI() {
        val setting = myApp.findSetting("ticket_header_type")
        // The two checks cannot both match, so the order does not matter: "right" gives 2,
        // "center" gives 1, and a missing setting or any other value leaves 0.
        if (setting != null && setting.value.equals("right")) {
            headerAlignment = 2
        }
        if (setting != null && setting.value.equals("center")) {
            headerAlignment = 1
        }
        // All three helpers are built on every setup, whatever the default printer is; only the
        // one that matches its model name is used.
        zoneRichPrinter = ZoneRichPrinter(requireActivity())
        cs20PrintHelper = CS20PrintHelper()
        sunmiPrinter = SunmiPrinter(requireActivity())
        myPreferences = myApp.myPreferences
        defaultPrinter = myPreferences.getDefaultPrinter(false)
        // selectedBusiness is lateinit and only set when an admin is logged in. The print methods
        // read it and throw if it was never set. It stays unset when the admin has no
        // selected_business.
        if (myPreferences.loggedInAdmin != null) {
            myPreferences.loggedInAdmin!!.selected_business?.let { selectedBusiness = it }
        }
        // Listeners are attached last, so a tap cannot reach initPayment before myPreferences and
        // defaultPrinter are set.
        setClickListener()
    }

    /**
     * Uses the binding with !!, so it may run only after the layout has been inflated.
     */
    private fun setClickListener() {
        viewDataBinding!!.txtMoto.setOnClickListener(this)
        viewDataBinding!!.txtCardReader.setOnClickListener(this)
        viewDataBinding!!.txtPayByLink.setOnClickListener(this)
        viewDataBinding!!.imgBack.setOnClickListener(this)
    }


    /**
     * Every payment option clears totalAmount first, so the amount from an earlier payment is
     * never carried into a new one.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.imgBack -> {
                findNavController().popBackStack()
            }
            // MOTO is neither a card reader payment nor a link, and it starts with an empty
            // amount.
            R.id.txtMoto -> {
                totalAmount = ""
                initPayment(false)
            }
            R.id.txtCardReader -> {
                totalAmount = ""
                // Confirm stores the typed text as totalAmount and starts a card reader payment;
                // initPayment then checks that text. Cancel only calls goBack.
                requireContext().openConfirmationWithCallbackDialog(
                    "Please enter amount",
                    "",
                    "Cancel",
                    "Confirm",
                    true,
                    true,
                    { totalAmount = it
                    initPayment(true,false)}, { goBack() })
            }
            // Pay-by-link also starts with an empty amount, which becomes 0.0F in initPayment.
            R.id.txtPayByLink -> {
                totalAmount = ""
                initPayment(false,true)
            }
        }
    }

    /**
     * Prints one copy on the ZoneRich printer, reconnecting to the default printer's IP on every
     * call. A title containing "merchant" in any case prints the merchant copy, either at once or
     * after a dialog, and then hands over to printMerchantCopy, which asks for or prints the
     * "Customer Copy". That title has no "merchant", so the second call prints and stops, and the
     * chain never goes past two copies.
     */
    private fun printCardReaderZonrich(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        try {
            // Both !! sit inside the try, so a missing printer or IP is caught below and no copy
            // is printed.
            zoneRichPrinter.connectPrinter(defaultPrinter!!.ip!!)
            if (title.lowercase(Locale.getDefault()).contains("merchant")) {
                val autoMerchantPrint = selectedBusiness.auto_merchant_print
                // Only "true" in any case or exactly "1" counts as on. Null, "0" or "yes" all lead
                // to the dialog, e.g. "TRUE" prints at once while "yes" asks first.
                if (autoMerchantPrint != null && (autoMerchantPrint.equals("true",ignoreCase = true) || autoMerchantPrint.equals("1"))) {
                    zoneRichPrinter.printCardReaderReceipt(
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
                    // Runs only after the merchant copy has been handed to the printer, so the
                    // customer copy always comes second.
                    printMerchantCopy(title, cardReaderPrintModel)
                } else {
                    // Cancel ends the chain at once: neither the merchant copy nor the customer
                    // copy is printed.
                    requireContext().openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm",
                        false,
                        false,
                        {
                            zoneRichPrinter.printCardReaderReceipt(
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
                            printMerchantCopy(title, cardReaderPrintModel)
                        },
                        { goBack() })
                }
            } else {
                // Reached for "Customer Copy", which is the last link of the chain.
                zoneRichPrinter.printCardReaderReceipt(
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
            // Exceptions are only logged, so the user sees no message and the chain stops at the
            // copy that failed.
            e.printStackTrace()
        }
    }

    /**
     * Same chain for the CS20 helper, with no connect step and no preferences argument. The header
     * alignment slot receives an empty string instead of headerAlignment.
     */
    private fun printCardReaderCs30(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        try {
            if (title.lowercase(Locale.getDefault()).contains("merchant")) {
                val autoMerchantPrint = selectedBusiness.auto_merchant_print
                // Same on-values as the ZoneRich chain: "true" in any case or exactly "1".
                if (autoMerchantPrint != null && (autoMerchantPrint.equals("true",ignoreCase = true) || autoMerchantPrint.equals("1"))) {
                    cs20PrintHelper.printCardReaderReceipt(
                        myApp.businessLogo,
                        "",
                        title,
                        selectedBusiness.header_a.toNonNullString(),
                        selectedBusiness.header_b,
                        "",
                        totalAmount,
                        "",
                        totalAmount,
                        cardReaderPrintModel.mainContent,
                        cardReaderPrintModel.please,
                        cardReaderPrintModel.dateFinal,
                        selectedBusiness.footer_a,
                        selectedBusiness.footer_b,
                    )
                    // Hands over to the CS20 customer copy step only after the merchant copy call
                    // has returned.
                    printMerchantCs30Copy(title, cardReaderPrintModel)
                } else {
                    requireContext().openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm",
                        false,
                        false,
                        {
                            cs20PrintHelper.printCardReaderReceipt(
                                myApp.businessLogo,
                                "",
                                title,
                                selectedBusiness.header_a.toNonNullString(),
                                selectedBusiness.header_b.toNonNullString(),
                                "",
                                totalAmount,
                                "",
                                totalAmount,
                                cardReaderPrintModel.mainContent,
                                cardReaderPrintModel.please,
                                cardReaderPrintModel.dateFinal,
                                selectedBusiness.footer_a.toNonNullString(),
                                selectedBusiness.footer_b.toNonNullString(),
                            )
                            printMerchantCs30Copy(title, cardReaderPrintModel)
                        },
                        { goBack() })
                }
            } else {
                // Customer copy for CS20; after it the chain ends through goBack.
                cs20PrintHelper.printCardReaderReceipt(
                    myApp.businessLogo,
                    "",
                    title,
                    selectedBusiness.header_a,
                    selectedBusiness.header_b,
                    "",
                    totalAmount,
                    "",
                    totalAmount,
                    cardReaderPrintModel.mainContent,
                    cardReaderPrintModel.please,
                    cardReaderPrintModel.dateFinal,
                    selectedBusiness.footer_a,
                    selectedBusiness.footer_b,
                )
                goBack()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Second link of the CS20 chain. auto_customer_print "true" or "1" prints the customer copy at
     * once, any other value asks first, and Cancel prints nothing more.
     */
    private fun printMerchantCs30Copy(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        if (title.lowercase(Locale.getDefault()).contains("merchant")) {
            if (selectedBusiness.auto_customer_print!=null && (selectedBusiness.auto_customer_print.equals("true",ignoreCase = true) || selectedBusiness.auto_customer_print.equals("1"))){
                printCardReaderCs30("Customer Copy", cardReaderPrintModel)
            } else {
                requireContext().openConfirmationWithCallbackDialog(
                    "Is Customer Copy required?",
                    "",
                    "Cancel",
                    "Confirm",
                    false,
                    false,
                    { printCardReaderCs30("Customer Copy", cardReaderPrintModel) }, { goBack() })
            }
        } else {
            goBack()
        }
    }

    /**
     * Sunmi chain, with the same flow as ZoneRich but without a connect call. It passes
     * headerAlignment and the preferences to the printer helper.
     */
    private fun printCardReaderSunmi(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        try {
            if (title.lowercase(Locale.getDefault()).contains("merchant")) {
                val autoMerchantPrint = selectedBusiness.auto_merchant_print
                // Same on-values as the other chains: "true" in any case or exactly "1".
                if (autoMerchantPrint != null && (autoMerchantPrint.equals("true",ignoreCase = true)|| autoMerchantPrint.equals("1"))) {
                    sunmiPrinter.printCardReaderReceipt(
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
                    // Merchant copy is out, so the customer copy step follows.
                    printMerchantSunmiCopy(title, cardReaderPrintModel)
                } else {
                    requireContext().openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm",
                        false,
                        false,
                        {
                            sunmiPrinter.printCardReaderReceipt(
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
                        { goBack() })
                }
            } else {
                // Customer copy for Sunmi, which ends the chain.
                sunmiPrinter.printCardReaderReceipt(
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
     * Second link of the Sunmi chain: it decides on the customer copy from auto_customer_print in
     * the same way as the other chains.
     */
    private fun printMerchantSunmiCopy(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        if (title.lowercase(Locale.getDefault()).contains("merchant")) {
            if (selectedBusiness.auto_customer_print!=null && (selectedBusiness.auto_customer_print.equals("true",ignoreCase = true) ||selectedBusiness.auto_customer_print.equals("1"))){
                printCardReaderSunmi("Customer Copy", cardReaderPrintModel)
            } else {
                requireContext().openConfirmationWithCallbackDialog(
                    "Is Customer Copy required?",
                    "",
                    "Cancel",
                    "Confirm",
                    false,
                    false,
                    { printCardReaderSunmi("Customer Copy", cardReaderPrintModel) }, { goBack() })
            }
        } else {
            goBack()
        }
    }

    /**
     * Second link of the ZoneRich chain. Its printCardReaderZonrich call reconnects to the printer
     * before the customer copy.
     */
    private fun printMerchantCopy(title: String, cardReaderPrintModel: CardReaderPrintModel) {
        if (title.lowercase(Locale.getDefault()).contains("merchant")) {
            if (selectedBusiness.auto_customer_print!=null && (selectedBusiness.auto_customer_print.equals("true",ignoreCase = true) || selectedBusiness.auto_customer_print.equals("1"))) {
                printCardReaderZonrich("Customer Copy", cardReaderPrintModel)
            } else {
                requireContext().openConfirmationWithCallbackDialog(
                    "Is Customer Copy required?",
                    "",
                    "Cancel",
                    "Confirm",
                    false,
                    false,
                    { printCardReaderZonrich("Customer Copy", cardReaderPrintModel) }, { goBack() })
            }
        } else {
            goBack()
        }
    }

    private fun goBack() {

    }

    /**
     * An empty amount becomes 0.0F, so MOTO and pay-by-link always start with 0.0. A non-empty
     * amount goes through toFloatOrNull: "12.50" gives 12.5F. Text that is not a number, such as
     * "12,50", shows a message and starts no payment.
     */
    private fun initPayment(
        isFromCardReaderPayment: Boolean,
        isFromPaymentLink: Boolean = false,
    ) {
        val amount = if (totalAmount.toNonNullString() == "") 0.0F else totalAmount.toFloatOrNull()
        if (amount == null) {
            requireContext().showCustomToast("Please enter a valid amount")
            return
        }
        // A new manager is built for each payment and tied to this fragment's lifecycleScope and
        // activity.
        orderPaymentManage = OrderPaymentManage(requireContext(), lifecycleScope, requireActivity())
        // Empty Order and PaymentMethod objects are passed because the payment belongs to no
        // order. The two booleans after the literal true carry the option chosen in onClick.
        orderPaymentManage!!.initPayment(Order(), PaymentMethod(), amount,
            "", "", 0, "", 0, true,isFromPaymentLink,isFromCardReaderPayment) { position, data ->
            orderPaymentManage = null
            // Any other position stores nothing and prints nothing.
            if (position == CARD_READER_PAYMENT_SUCCESS) {
                val cardReaderPrintModel = data as CardReaderPrintModel
                // MOTO starts with an empty amount, so the amount recorded and on its receipts
                // comes from the MOTO result, copied before the payment is recorded.
                if (cardReaderPrintModel.entryMode.toNonNullString() == "MOTO") {
                    totalAmount = cardReaderPrintModel.totalAmount.toNonNullString()
                }
                // The record is launched on IO and not awaited, and printing goes on right away.
                // The coroutine reads totalAmount when it runs, after the MOTO copy above.
                callExternalPaymentApi(cardReaderPrintModel.paymentSuccess)
                // Model names are lower-cased and checked in this order: "88 h" goes to ZoneRich;
                // "t2" or "sunmi" goes to Sunmi; "pos-80", "pos 80" or "yoke4" goes to CS20. For
                // example, "POS-80C" becomes "pos-80c" and prints on CS20. A name matching none of
                // these prints nothing.
                if (defaultPrinter != null) {
                    if (defaultPrinter?.printer_model_name != null) {
                        if (defaultPrinter!!.printer_model_name.toNonNullString()
                                .lowercase().contains("88 h")
                        ) {
                            printCardReaderZonrich("Merchant Copy", cardReaderPrintModel)
                        } else if (defaultPrinter!!.printer_model_name!!.lowercase()
                                .contains("t2") || defaultPrinter!!.printer_model_name!!.lowercase()
                                .contains("sunmi")
                        ) {
                            printCardReaderSunmi("Merchant Copy", cardReaderPrintModel)
                        } else if (defaultPrinter!!.printer_model_name!!
                                .lowercase().contains("pos-80") || defaultPrinter!!.printer_model_name!!.lowercase()
                                .contains("pos 80") || defaultPrinter!!.printer_model_name!!.lowercase()
                                .contains("yoke4")
                        ) {
                            printCardReaderCs30("Merchant Copy", cardReaderPrintModel)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the record on an IO coroutine and inserts it into the local database whatever the
     * outcome, marked APPROVED or DECLINED. Only an approved payment is then sent to the server.
     */
    private fun callExternalPaymentApi(paymentSuccess: Boolean) {
        lifecycleScope.launch(Dispatchers.IO) {
            val orderExternalPayment = OrderExternalPayment()
            orderExternalPayment.payment_method_name = "External Card Reader Payment"
            orderExternalPayment.payment_method_id = EXTERNAL_CARD_READER_PAYMENT
            // Empty text becomes 0.0F, and "12.5" becomes 12.5F. A card reader amount has already
            // passed toFloatOrNull in initPayment.
            orderExternalPayment.amount = if (totalAmount.toNonNullString() == "") 0.0F else totalAmount.toFloat()
            // Left null when no user is logged in.
            orderExternalPayment.updater_id = myPreferences.loggedInUser?.id
            orderExternalPayment.payment_status = if (paymentSuccess) APPROVED else DECLINED
            appDatabase.orderExternalPaymentDao().insert(orderExternalPayment)
            if (paymentSuccess) {
                // Each step is null-safe: if no Retrofit instance or service is returned, call is
                // null, nothing is sent, and only the local record remains.
                val call: Call<JSONObject>? = RetrofitClientInstance.getRetrofitInstance()
                    ?.create<InterfaceAPI>(InterfaceAPI::class.java)?.callExternalPaymentApi(orderExternalPayment)
                // The request runs asynchronously, and ExternalPaymentCallback handles its
                // response off this coroutine.
                call?.enqueue(ExternalPaymentCallback())
            }
        }
    }
}
