package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.CardReaderPrintModel
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.printer.ZoneRichPrinter
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CARD_READER_PAYMENT_SUCCESS
import com.ixdavel.mobile.utils.format2Digit
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.openPaymentDoneDialog
import com.ixdavel.mobile.utils.toNonNullString
import com.ixdavel.mobile.utils.Validators
import java.util.Locale

class NewOrder : AppCompatActivity() {

    private var orderPaymentManage: OrderPaymentManage? = null
    var rbNotSplittedItem: RadioButton? = null
    var headerAlignment: Int = 0


    var myApp = MyApp.ourInstance


    var selectedSplit: OrderSplit? = null

    var cartGrandTotal: Float = 0F

    var defaultPrinter: Printer? = null
    var zoneRichPrinter: ZoneRichPrinter? = null
    private var order: Order? = null
    private var order_id: String? = null
    var _order_id: Int = 0

    private var _order_split_id_after_payment: Int = -1

    private fun notSplittedItem() {
        // An activated button gets the white background with black text, and anything else gets
        // grey with white text.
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


    private fun initPayment(selectedPaymentMethod: PaymentMethod, cartCheckoutDialog: Dialog) {

        // A fresh manager is created for each payment. The result callback clears the reference
        // once a result arrives.
        orderPaymentManage = OrderPaymentManage(this, lifecycleScope, this)
        val remainingBalance = order!!.total - order!!.total_paid
        // Amount to charge. For a split order with a split selected, this is that split's unpaid
        // part: total 30 and paid 10 gives 20. For a split order with no split selected, it is the
        // order's unpaid balance. An order with no split type is charged the cart grand total.
        val totalPayAmount =
            if (!Validators.isNullOrEmpty(order?.split_type) && selectedSplit != null) selectedSplit!!.total - selectedSplit!!.paid_amount
            else if (!Validators.isNullOrEmpty(order?.split_type) && selectedSplit == null) remainingBalance
            else cartGrandTotal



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
            // Recorded before printing, so it is -1 when the payment was not for a split.
            _order_split_id_after_payment = if (selectedSplit != null) selectedSplit!!._id else -1
            myApp.setNeedToPrint(true)
            paymentProcess()
            // Code 100 on an order whose status is "5" closes the checkout dialog and prints. On a
            // split order with a split selected, it prints but leaves the dialog open. Otherwise
            // it does nothing more.
            if (it == 100) {
                if (order!!.order_status_id.equals("5", false)) {
                    cartCheckoutDialog.dismiss()
                    printAfterPayment()
                } else if (!Validators.isNullOrEmpty(order?.split_type) && selectedSplit != null) {
                    printAfterPayment()
                }
            } else if (it == 450) {
                // Code 450 only closes the dialog and prints nothing.
                cartCheckoutDialog.dismiss()
            } else if (it == CARD_READER_PAYMENT_SUCCESS) {
                cartCheckoutDialog.dismiss()
                // The card reader receipt layout depends on the default printer model
                if (defaultPrinter != null && defaultPrinter!!.printer_model_name != null && data != null) {

                    // The model name is lowercased with Locale.ROOT, so matching ignores case and
                    // the device locale. Checks run in order and the first match wins. An
                    // unmatched model falls back to the normal receipt.
                    if (defaultPrinter!!.printer_model_name!!.toLowerCase(Locale.ROOT)
                            .contains("88 h")
                    ) {
                        printCardReaderZonrich("Merchant Copy", data as CardReaderPrintModel)
                    } else if (defaultPrinter!!.printer_model_name!!.toLowerCase(Locale.ROOT)
                            .contains("t2")
                        || defaultPrinter!!.printer_model_name!!.toLowerCase(Locale.ROOT)
                            .contains("sunmi")
                    ) {
                        printCardReaderSunmi("Merchant Copy", data as CardReaderPrintModel)
                    } else if (defaultPrinter!!.printer_model_name!!.toLowerCase(Locale.ROOT)
                            .contains("pos-80") ||
                        defaultPrinter!!.printer_model_name!!.toLowerCase(Locale.ROOT)
                            .contains("pos 80") ||
                        defaultPrinter!!.printer_model_name!!.toLowerCase(Locale.ROOT)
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
                // Any other code waits until the payment-done dialog is closed before dismissing
                // and printing.
                openPaymentDoneDialog(this) {
                    cartCheckoutDialog.dismiss()
                    printAfterPayment()
                }
            }
        }
    }

    private fun printCardReaderZonrich(title: String, cardReaderPrintModel: CardReaderPrintModel) {

        try {
            // The paid total fills both amount fields on the receipt. A null total_paid throws
            // here, before the printer is contacted.
            val totalAmount = format2Digit(order?.total_paid!!)
            zoneRichPrinter!!.connectPrinter(defaultPrinter!!.ip!!)
            if (title.lowercase(Locale.getDefault()).contains("merchant")) {
                // If reading auto_merchant_print throws, the method returns without printing or
                // calling goBack.
                try {
                    selectedBusiness.auto_merchant_print
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }

                // The merchant copy prints without asking only when the flag is "true" in any case
                // or exactly "1". Any other value asks the user first.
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



                    // Confirm prints the receipt and then continues to printMerchantCopy. Cancel
                    // calls goBack without printing.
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
                // Titles without "merchant" print once and then return through goBack.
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



}
