package com.ixdavel.mobile.ui.new_order

import android.util.Log
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Prints one block of order items as a bill on the default printer, then runs nextThing. Only a
 * JSON copy failure is caught here, and it skips both printing and nextThing. A missing printer,
 * model name or settings list fails through !! and reaches the caller; a missing list structure
 * prints as an empty one.
 */
fun printOrderItemsBlock(
    newOrder: NewOrder,
    groupedOrderItems: ArrayList<OrderItem>,
    title: String,
    nextThing: Callable<Void?>?,
) {
    try {
        // Deep copy through JSON so the shared order is left untouched
        val orderCopy = Gson().fromJson(
            Gson().toJson(newOrder.order), Order::class.java
        )
        // With split-by-person printing, the copy's total becomes printableTotal, so the bill
        // shows this block's amount while the shared order keeps its full total.
        if (newOrder.splitByPersonPrint) {
            orderCopy.total = newOrder.printableTotal
        }
        // The copy's items are replaced by the grouped block, so the bill lists only these items.
        orderCopy.order_items = groupedOrderItems

        // This stays empty when no setting is named Bill or Custom Bill. The plain printOrderEpos
        // calls are then used, and printStructure keeps whatever value newOrder already had.
        var printStructureName = ""
        // The loop does not break, so the last matching entry wins. For example, settings named
        // [Bill, Custom Bill] leave the name as "Custom Bill".
        for (printStructure in newOrder.printSettings!!) {
            if (printStructure.name.equals("Bill", ignoreCase = true) || printStructure.name.equals(
                    "Custom Bill", ignoreCase = true
                )
            ) {
                printStructureName = printStructure.name!!
                // These two writes go into newOrder itself, not the copy, so the chosen structures
                // stay set after this call returns.
                newOrder.printStructure = printStructure.print_structure
                newOrder.listPrintStructure = printStructure.list_print_structure
            }
        }

        // The !! here throws before any printer branch runs if there is no default printer.
        Log.e("defaultPrinter", "lowercaselowercase "+ newOrder.defaultPrinter!!.printer_model_name+" ")

        // Branches are tested top to bottom and the first match wins; "Sunmi T2" lowercases to
        // "sunmi t2" and takes the second branch. A model name matching no branch prints nothing,
        // yet the flag reset and nextThing below still run.
        when {

            newOrder.defaultPrinter!!.printer_model_name!!.lowercase(Locale.getDefault())
                .contains("88 h") -> {
                // Only this branch connects by IP, and it uses !!, so a missing Zone helper or IP
                // throws. The Sunmi and cs20 helpers are called with ?., so a missing helper there
                // silently prints nothing.
                newOrder.zoneRichPrinter!!.connectPrinter(newOrder.defaultPrinter!!.ip!!)
                // The pause comes between connecting and sending the print job.
                CommonFunctions.functionThatDelay(250)
                // The Custom Bill variant also receives the list structure, or an empty list if it
                // is null; the Zone helper takes it after printStructure, while the Sunmi and cs20
                // helpers take it first.
                if (printStructureName.equals("Custom Bill", ignoreCase = true)) newOrder.zoneRichPrinter!!.printOrderEposFoodHubSeqeunce(
                    newOrder.myApp.businessLogo,
                    title,
                    newOrder.ticketHeaderSetting?.value,
                    newOrder.headerAlignment,
                    newOrder.dateTimeModeInPrint,
                    newOrder.printTotalInPrint,
                    orderCopy,
                    newOrder.printStructure!!,
                    newOrder.listPrintStructure ?: listOf(),
                    newOrder.footerA,
                    newOrder.footerB,
                    newOrder.footerHeading,
                    newOrder.settingsMap,
                    false,
                    newOrder.myApp.myPreferences,
                    newOrder.voucherPaymentDoneAmount)
                else newOrder.zoneRichPrinter!!.printOrderEpos(
                    newOrder.myApp.businessLogo,
                    title,
                    newOrder.ticketHeaderSetting?.value,
                    newOrder.headerAlignment,
                    newOrder.dateTimeModeInPrint,
                    newOrder.printTotalInPrint,
                    orderCopy,
                    newOrder.printStructure!!,
                    newOrder.footerA,
                    newOrder.footerB,
                    newOrder.footerHeading,
                    newOrder.settingsMap,
                    false,
                    newOrder.myApp.myPreferences,
                    newOrder.voucherPaymentDoneAmount)
            }

            newOrder.defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                .contains("t2") || newOrder.defaultPrinter!!.printer_model_name!!.lowercase(
                Locale.ROOT
            )
                .contains("sunmi") -> if (printStructureName.equals("Custom Bill", ignoreCase = true)) {
                // This branch passes newOrder.myPreferences, whereas the Zone branch passes
                // newOrder.myApp.myPreferences.
                newOrder.sunmiPrinter?.printOrderEposFoodHubSeqeunce(newOrder.listPrintStructure
                    ?: listOf(), newOrder.myApp.businessLogo,
                    title,
                    newOrder.ticketHeaderSetting?.value,
                    newOrder.headerAlignment,
                    newOrder.dateTimeModeInPrint,
                    newOrder.printTotalInPrint,
                    orderCopy,
                    newOrder.printStructure!!,
                    newOrder.footerA,
                    newOrder.footerB,
                    newOrder.footerHeading,
                    newOrder.settingsMap,
                    false,
                    newOrder.myPreferences,
                    newOrder.voucherPaymentDoneAmount)
            } else {
                // Only this call asserts settingsMap with !!, so a null map throws here but is
                // passed through as is elsewhere.
                newOrder.sunmiPrinter?.printOrderEpos(
                    newOrder.myApp.businessLogo,
                    title,
                    newOrder.ticketHeaderSetting?.value,
                    newOrder.headerAlignment,
                    newOrder.dateTimeModeInPrint,
                    newOrder.printTotalInPrint,
                    orderCopy,
                    newOrder.printStructure!!,
                    newOrder.footerA,
                    newOrder.footerB,
                    newOrder.footerHeading,
                    newOrder.settingsMap!!,
                    false,
                    newOrder.myPreferences,newOrder.voucherPaymentDoneAmount)
            }

            // This branch always uses the sequence variant, whatever printStructureName holds, and
            // turns the footers into non-null strings first.
            newOrder.defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                .contains("pos-80") || newOrder.defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                .contains("pos 80") || newOrder.defaultPrinter!!.printer_model_name!!.lowercase(Locale.ROOT)
                .contains("yoke4") ->
                newOrder.cs20PrintHelper?.printOrderEposFoodHubSeqeunce(
                    newOrder.listPrintStructure ?: listOf(),
                    newOrder.myApp.businessLogo,
                    title,
                    newOrder.ticketHeaderSetting?.value,
                    newOrder.headerAlignment,
                    newOrder.dateTimeModeInPrint,
                    newOrder.printTotalInPrint,
                    orderCopy,
                    newOrder.printStructure!!,
                    newOrder.footerA.toNonNullString(),
                    newOrder.footerB.toNonNullString(),
                    newOrder.footerHeading.toNonNullString(),
                    newOrder.settingsMap,
                    false,
                    newOrder.myPreferences,
                    newOrder.voucherPaymentDoneAmount
                )
        }
        // The flag is cleared whichever branch ran, including when none matched.
        newOrder.myApp.isCashDrawerOpen = false
        try {
            // A failure in nextThing is printed and swallowed, so it never reaches the caller; the
            // flag is already cleared by then.
            nextThing?.call()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } catch (e: JsonSyntaxException) {
        // When this is caught, the cash drawer flag is left unchanged, because the reset comes
        // later in the try block.
        e.printStackTrace()
    }
}
