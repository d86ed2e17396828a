package com.ixdavel.mobile.ui.new_order

import androidx.appcompat.app.AppCompatActivity
import com.ixdavel.mobile.data.model.CardReaderPrintModel
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.printer.CS20PrintHelper
import com.ixdavel.mobile.printer.SunmiPrinter
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.format2Digit
import com.ixdavel.mobile.utils.openConfirmationWithCallbackDialog
import com.ixdavel.mobile.utils.toNonNullString
import java.util.Locale

class NewOrder : AppCompatActivity() {
    val myApp = MyApp.ourInstance
    private var order : Order? = null
    var sunmiPrinter: SunmiPrinter? = null
    var cs20PrintHelper: CS20PrintHelper? = null
    /**
     * Only the Sunmi path uses this value; the CS30 call passes "" in the same position.
     */
    var headerAlignment: Int = 0

    // Prints a card reader receipt on the CS30 printer; a merchant copy is printed
    // right away when auto merchant print is on, otherwise the user is asked first.
    private fun printCardReaderCs30(
        title: String,
        cardReaderPrintModel: CardReaderPrintModel
    ) {
        try {
            // Throws when order or its total_paid is null; the catch below only logs it, so
            // nothing prints and goBack is never reached. The same amount fills both amount slots.
            val totalAmount = order?.total_paid!!.format2Digit()

            // This is a case-insensitive substring match, so "Merchant Copy" takes this branch and
            // "Customer Copy" does not. That difference is what ends the merchant-then-customer
            // chain.
            if (title.lowercase(Locale.getDefault()).contains("merchant")) {

                val autoMerchantPrint = selectedBusiness.auto_merchant_print

                // The user is asked unless the flag is "true" in any letter case or exactly "1".
                // Null, "0", "yes" or " 1" all lead to the prompt.
                if (autoMerchantPrint == null || (!selectedBusiness.auto_merchant_print.equals("true", true) &&
                            !selectedBusiness.auto_merchant_print.equals("1"))) {

                    openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm",
                        false,
                        cancelable = false,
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
                            // Once the merchant copy is printed, the customer-copy step runs next
                            // and calls back here with the title "Customer Copy".
                            printMerchantCs30Copy(title, cardReaderPrintModel)
                        },
                        {
                            // Cancelling the merchant copy also skips the customer copy and
                            // finishes the flow.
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
                // The non-merchant copy is the last print, so the flow finishes here.
                goBack()
            }
        } catch (e: Exception) {
            // Failures are only logged. The user gets no message and the flow does not reach
            // goBack.
            e.printStackTrace()
        }
    }

    /**
     * This is the second step of the CS30 flow. After a merchant-titled print it offers the
     * customer copy, or prints it straight away when auto_customer_print is "true" (any case) or
     * "1". Any other title finishes the flow.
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
                    cancelable = false,
                    {
                        // "Customer Copy" contains no "merchant", so this call prints once and
                        // goes back. It does not loop.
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
            val totalAmount = order?.total_paid!!.format2Digit()

            if (title.lowercase(Locale.getDefault()).contains("merchant")) {

                // The flag rules match the CS30 path: the user is prompted unless the flag is
                // "true" (any case) or exactly "1".
                val autoMerchantPrint = selectedBusiness.auto_merchant_print

                if (autoMerchantPrint == null || (!selectedBusiness.auto_merchant_print.equals("true", true) &&
                            !selectedBusiness.auto_merchant_print.equals("1"))) {

                    openConfirmationWithCallbackDialog(
                        "Is Merchant Copy required?",
                        "",
                        "Cancel",
                        "Confirm",
                        false,
                        cancelable = false,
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
     * This is the Sunmi counterpart of printMerchantCs30Copy, with the same flag checks. The
     * re-entry with "Customer Copy" takes the non-merchant branch, which stops the chain.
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
                    cancelable = false,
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
     * This customer-copy step applies the same title and auto_customer_print checks, and hands the
     * print to printCardReaderZonrich.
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
                    cancelable = false,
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
     * Every path that does not throw finishes through this call, whether copies were printed or
     * declined, so printAfterPayment runs at the end of each such flow.
     */
    private fun goBack() {
        printAfterPayment()
    }


}
