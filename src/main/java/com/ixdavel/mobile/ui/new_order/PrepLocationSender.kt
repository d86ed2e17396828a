/*
 * Prints a prep ticket for each preparation location. For each location in the map, it finds that
 * location's printer among NewOrder's printers. It then copies the current order with only that
 * location's items, picks a prep print layout and sends the configured number of copies to the
 * print helper that matches the printer model. NewOrder acts as shared state: it supplies the
 * printers, print helpers, settings and order, and this code writes its printStructure and
 * listPrintStructure before printing. Once every location has been visited, nextThing is called
 * and the app's cash-drawer flag is cleared.
 */
package com.ixdavel.mobile.ui.new_order

import android.util.Log
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.model.PrintSetting
import com.ixdavel.mobile.model.Printer
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.ToastUtils
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Callable

/**
 * prepOrderItems maps each prep location to its items; a null map prints nothing and never calls
 * nextThing. title is passed as the ticket title to every print call.
 */
class PrepLocationSender(private val prepOrderItems: HashMap<PrepLocation, List<OrderItem>>?, private val newOrder: NewOrder, private val title : String, private val nextThing: Callable<Void?>?) {
    fun run() {
        // Counts the map entries visited, one per location, whether that location printed or was
        // skipped; it is compared with the map size at the end to decide whether nextThing runs.
        var i: Int=0
        try {

        prepOrderItems?.let { items ->
                for ((prepLocation, orderItems) in items) {
                    i++
                    var prepPrinter: Printer? = null
                    // With no business printer list, each location only shows this toast and
                    // prints nothing, though it still counts toward i.
                    if(newOrder.printers == null){
                        ToastUtils.makeToast(newOrder, "Business printers are null")
                    }else {

                        // The id match ignores case and the loop has no break, so if several
                        // printers share the id, the last one in the list is used.
                        for (printer in newOrder.printers!!) {
                            Log.e("Printer ", " " + printer.id)
                            Log.e("Printer Prep ", " " + prepLocation.printer_id)
                            if (prepLocation.printer_id.equals(printer.id, true)) {
                                prepPrinter = printer
                            }
                        }

                        // There are three outcomes: no matching printer; a match whose IP equals
                        // the forced default printer's IP while no default printer is set, which
                        // is treated as not connected; or printing.
                        if(prepPrinter == null ) {
                            ToastUtils.makeToast(
                                newOrder,
                                "Preplocation printer not found,: ${prepLocation.printer_name}"
                            )
                        }else if(newOrder.defaultPrinter == null && newOrder.forceFullyDefaultPrinter !=null && prepPrinter.ip.equals(newOrder.forceFullyDefaultPrinter?.ip, true)
                        ){
                            ToastUtils.makeToast(newOrder, "Preplocation printer also same as default and its not connected")
                        }else {

                            // Deep copy of the order that only carries this location's items
                            val orderFromJson = Gson().fromJson(Gson().toJson(newOrder.order), Order::class.java)
                            // This cast requires each map value to be an ArrayList; if the Gson
                            // round-trip above fails to parse, the JsonSyntaxException is caught
                            // at the end of run().
                            orderFromJson.order_items = orderItems as ArrayList<OrderItem>
                            Log.e("OrderItems", ":" + orderFromJson.order_items)

                            // Takes the first setting named Prep Ticket or Custom Prep Ticket,
                            // ignoring case, and stores its structures on newOrder, where later
                            // locations also see them. With no such setting, printSettingName
                            // keeps its initial value, so the plain layout is chosen, and
                            // printStructure keeps whatever newOrder already held.
                            var printSettingName = ""
                            var printSetting: List<PrintSetting>? = newOrder.printSettings
                            if (printSetting != null) {
                                for (indices in printSetting.indices) {
                                    Log.e("indicesindicesindices", "indices " + printSetting[indices].name)
                                    if (printSetting[indices].name.equals("Prep Ticket", true) || printSetting[indices].name.equals("Custom Prep Ticket", true)) {
                                        printSettingName = toNonNullString(printSetting[indices].name)
                                        newOrder.printStructure = printSetting[indices].print_structure
                                        newOrder.listPrintStructure = printSetting[indices].list_print_structure
                                        Log.e("indicesindicesindices", "indicesinif " + newOrder.listPrintStructure.toString())
                                        break
                                    }
                                }
                            }
                            // A location whose item list is empty prints nothing.
                            orderFromJson.order_items?.let { tempOrderItems ->
                                if (tempOrderItems.size > 0) {

                                    // These reads require a logged-in admin with a selected
                                    // business; a null along that chain throws
                                    // NullPointerException, which the JsonSyntaxException catch
                                    // does not handle.
                                    val deliveryNumberOfPrint = newOrder.myApp.myPreferences?.loggedInAdmin?.selected_business!!.delivery_number_of_print
                                    val collectionNumberOfPrint = newOrder.myApp.myPreferences?.loggedInAdmin?.selected_business!!.collection_number_of_print
                                    val dineInNumberOfPrint = newOrder.myApp.myPreferences?.loggedInAdmin?.selected_business!!.dine_in_number_of_print
                                    val defaultNumberOfPrint = newOrder.myApp.myPreferences?.loggedInAdmin?.selected_business!!.default_number_of_print
                                    // Copies per location depend on the order type, matched
                                    // ignoring case. Collection and Waiting share the collection
                                    // count, falling back to 1 when it is null. Delivery, Dine in
                                    // and every other type use their own counts with no fallback.
                                    // Example: a Dine in order whose dine_in_number_of_print
                                    // converts to 2 sends two tickets to each location's printer,
                                    // while a count of 0 sends none.
                                    val numberOfPrint = if (newOrder.order!!.order_type.equals("Collection", true))
                                        collectionNumberOfPrint?.toInt() ?: 1
                                    else if (newOrder.order!!.order_type.equals("Delivery", true))
                                        deliveryNumberOfPrint!!.toInt()
                                    else if (newOrder.order!!.order_type.equals("Waiting", true))
                                        collectionNumberOfPrint?.toInt() ?: 1
                                    else if (newOrder.order!!.order_type.equals("Dine in", true))
                                        dineInNumberOfPrint!!.toInt()
                                    else
                                        defaultNumberOfPrint!!.toInt()

                                    // This i is a new loop variable that shadows the outer
                                    // counter, so the number of copies never changes the location
                                    // count.
                                    for (i in 0 until numberOfPrint) {

                                    // The print helper is chosen by lowercased model name, checked
                                    // in this order: 88 h, then t2 or sunmi, then pos-80, pos 80
                                    // or yoke4. A model matching none of these prints nothing, and
                                    // a null model name throws.
                                    if (prepPrinter.printer_model_name!!.lowercase(Locale.ROOT).contains("88 h")) {
                                        val zoneRichPrinter = newOrder.zoneRichPrinter
                                        // Each copy reconnects to the prep printer's IP and pauses
                                        // via functionThatDelay(250) before the ticket is sent.
                                        zoneRichPrinter?.connectPrinter(toNonNullString(prepPrinter.ip))
                                        LogUtils.e("Printer IP: " + prepPrinter.id)

                                        CommonFunctions.functionThatDelay(250)

                                        // Only "Custom Prep Ticket" uses the sequence layout; a
                                        // missing listPrintStructure prints as an empty one.
                                        if (printSettingName.equals("Custom Prep Ticket",true)) {
                                            // Only this layout gets listPrintStructure.
                                            // printStructure must be non-null on every print path,
                                            // so with no prep setting and no structure already on
                                            // newOrder, this throws NullPointerException.
                                            zoneRichPrinter?.printOrderEposFoodHubSeqeunce(
                                                newOrder.myApp.businessLogo,
                                                this.title,
                                                newOrder.ticketHeaderSetting?.value,
                                                newOrder.headerAlignment,
                                                newOrder.dateTimeModeInPrint,
                                                newOrder.printTotalInPrint,
                                                orderFromJson,
                                                newOrder.printStructure!!,
                                                newOrder.listPrintStructure ?: listOf(),
                                                newOrder.footerA, newOrder.footerB, newOrder.footerHeading,
                                                newOrder.settingsMap, true, newOrder.myApp.myPreferences, newOrder.voucherPaymentDoneAmount
                                            )
                                        } else {
                                            // This ZoneRich call requires settingsMap to be
                                            // non-null, while the sequence calls pass it as it is.
                                            zoneRichPrinter?.printOrderEpos(
                                                newOrder.myApp.businessLogo,
                                                this.title,
                                                newOrder.ticketHeaderSetting?.value,
                                                newOrder.headerAlignment,
                                                newOrder.dateTimeModeInPrint,
                                                newOrder.printTotalInPrint,
                                                orderFromJson,
                                                newOrder.printStructure!!,
                                                newOrder.footerA, newOrder.footerB, newOrder.footerHeading,
                                                newOrder.settingsMap!!, true, newOrder.myApp.myPreferences, newOrder.voucherPaymentDoneAmount
                                            )
                                        }
                                        // Opens the drawer only when the buzzer setting is yes,
                                        // ignoring case, and this location has cash_draw set.
                                        // Because this runs inside the copy loop, it repeats for
                                        // each copy, and the ZoneRich path reconnects and pauses
                                        // again before opening.
                                        newOrder.buzzerSetting?.let {
                                            if (!Validators.isNullOrEmpty(it.value)) {
                                                if (it.value.equals("yes",true)) {
                                                    if (prepLocation.cash_draw) {
                                                        zoneRichPrinter?.connectPrinter(toNonNullString(prepPrinter.ip))
                                                        CommonFunctions.functionThatDelay(250)
                                                        zoneRichPrinter?.openCashDrawer()
                                                    }
                                                }
                                            }
                                        }
                                    } else if (prepPrinter.printer_model_name!!.lowercase(Locale.ROOT).contains("t2")
                                        || prepPrinter.printer_model_name!!.lowercase(Locale.getDefault()).contains("sunmi")
                                    ) {
                                        if(printSettingName.equals("Custom Prep Ticket",true)) {
                                            // The Sunmi and pos-80 paths pass
                                            // newOrder.myPreferences, whereas the ZoneRich calls
                                            // pass newOrder.myApp.myPreferences.
                                            newOrder.sunmiPrinter!!.printOrderEposFoodHubSeqeunce(
                                                newOrder.listPrintStructure ?: listOf(),
                                                newOrder.myApp.businessLogo,
                                                this.title,
                                                newOrder.ticketHeaderSetting?.value,
                                                newOrder.headerAlignment,
                                                newOrder.dateTimeModeInPrint,
                                                newOrder.printTotalInPrint,
                                                orderFromJson,
                                                newOrder.printStructure!!,
                                                newOrder.footerA, newOrder.footerB,
                                                newOrder.footerHeading, newOrder.settingsMap, true, newOrder.myPreferences, newOrder.voucherPaymentDoneAmount
                                            )
                                        }else{
                                        newOrder.sunmiPrinter!!.printOrderEpos(
                                            newOrder.myApp.businessLogo,
                                            this.title,
                                            newOrder.ticketHeaderSetting?.value,
                                            newOrder.headerAlignment,
                                            newOrder.dateTimeModeInPrint,
                                            newOrder.printTotalInPrint,
                                            orderFromJson,
                                            newOrder.printStructure!!,
                                            newOrder.footerA, newOrder.footerB, newOrder.footerHeading,
                                            newOrder.settingsMap, true, newOrder.myPreferences, newOrder.voucherPaymentDoneAmount)
                                        }

                                        // Same drawer rule as the 88 h branch, but the Sunmi
                                        // helper is called directly, with no reconnect or pause.
                                        newOrder.buzzerSetting?.let {
                                            if (!Validators.isNullOrEmpty(it.value)) {
                                                if (it.value.equals("yes",true)) {
                                                    if (prepLocation.cash_draw) {
                                                        newOrder.sunmiPrinter!!.openCashDrawer()
                                                    }
                                                }
                                            }
                                        }
                                    } else if (prepPrinter.printer_model_name!!.lowercase(Locale.getDefault()).contains("pos-80")
                                        || prepPrinter.printer_model_name!!.lowercase(Locale.getDefault()).contains("pos 80")
                                        || prepPrinter.printer_model_name!!.lowercase(Locale.getDefault()).contains("yoke4")
                                    ) {
                                        // This printer family always uses the sequence layout
                                        // whatever printSettingName is, with an empty
                                        // listPrintStructure when there is none. Its footers are
                                        // passed as non-null strings.
                                        newOrder.cs20PrintHelper!!.printOrderEposFoodHubSeqeunce(
                                            newOrder.listPrintStructure ?: listOf(),
                                            newOrder.myApp.businessLogo,
                                            this.title,
                                            newOrder.ticketHeaderSetting?.value,
                                            newOrder.headerAlignment,
                                            newOrder.dateTimeModeInPrint,
                                            newOrder.printTotalInPrint,
                                            orderFromJson,
                                            newOrder.printStructure!!,
                                            toNonNullString(newOrder.footerA), toNonNullString(newOrder.footerB), toNonNullString(newOrder.footerHeading),
                                            newOrder.settingsMap, true, newOrder.myPreferences, newOrder.voucherPaymentDoneAmount
                                        )
                                    }
                                    }
                                }
                            }
                        }
                    }
            }
            // After the loop finishes, i equals the map size, so nextThing runs once every
            // location has been visited, whether each one printed or was skipped. An exception
            // thrown by nextThing is printed and not rethrown.
            if (prepOrderItems!=null && i >= prepOrderItems.size) {
                try {
                    nextThing?.call()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Cleared after all locations are handled, whether or not any drawer opened; a null
            // map still reaches this line.
            newOrder.myApp.isCashDrawerOpen = false
        }
        } catch (e: JsonSyntaxException) {
            // Only a JsonSyntaxException from the order round-trip is caught here. It skips the
            // remaining locations, nextThing and the flag reset, while any other exception
            // propagates out of run().
            e.printStackTrace()
        }
    }
}
