/*
 * Lays out receipts and kitchen tickets for the PosApiHelper printer. Every print method follows
 * the same pattern: it sets alignment, bold and font, queues strings and bitmaps with PrintStr and
 * PrintBmp, feeds paper, and ends with PrintStart. The card-reader and single-amount receipts
 * print strings the caller has already formatted. printOrder lays out an OrderDetail in a fixed
 * order. The structure-driven method walks a list of PrintStyle entries: each entry's key picks a
 * section, and its style, size and alignment set the format. Private helpers pad names, quantities
 * and prices into fixed character widths so columns line up, and all methods share one
 * PosApiHelper and one DecimalFormat.
 */
package com.ixdavel.mobile.printer

import android.graphics.Bitmap
import android.util.Log

import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderDetail
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.model.PrintStructure
import com.ixdavel.mobile.model.PrintStyle
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.sdk.PosApiHelper
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.CommonFunctions.convertTimeFormat
import com.ixdavel.mobile.utils.CommonFunctions.formatUnknownDateTime
import com.ixdavel.mobile.utils.CommonFunctions.getCurrentTimeFormatted
import com.ixdavel.mobile.utils.CommonFunctions.getOrderType
import com.ixdavel.mobile.utils.DEL_TIMEFORMAT
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators.isNullOrEmpty
import com.ixdavel.mobile.utils.WAITING
import com.ixdavel.mobile.utils.toNonNullString

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale


class CS20PrintHelper {


    /**
     * Captured once from the application singleton. The structure-driven receipt reads the
     * payment-link bitmap, the sub-addon status, block text and the logged-in user through it. The
     * printBlockBill lookup below also goes through it during construction.
     */
    var myApp: MyApp = MyApp.ourInstance
    /**
     * Read once when the helper is built, so a later change to print_block_bill is only seen by a
     * new helper. Its value, compared with "yes" ignoring case, decides whether customer copies
     * print block headings between items. Kitchen copies print them regardless.
     */
    var printBlockBill: SiteSetting? = myApp.findSetting("print_block_bill")


    /**
     * The single printer handle that every method writes to. Formatting calls such as
     * PrintSetAlign, PrintSetBold and PrintSetFont are issued before the PrintStr or PrintBmp they
     * format, and each print method ends with PrintFeedPaper and then PrintStart.
     */
    var apiHelper: PosApiHelper = PosApiHelper.getInstance()

    /**
     * Created for Locale.US, so the decimal separator in formatted prices is a dot whatever the
     * device locale.
     */
    var formatter = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat


    /**
     * PrintInit runs in the constructor, so it has completed before any print call can be
     * queued.
     */
    init {
        apiHelper.PrintInit()
    }

    /**
     * Prints a receipt from strings the caller has already formatted, skipping each optional block
     * whose argument is null or empty. Currency strings have every pound sign removed and " GBP"
     * appended, so "£12.50" prints as "12.50 GBP". No try block surrounds the printer calls, so an
     * exception from PosApiHelper reaches the caller and PrintStart is not reached.
     */
    fun printCardReaderReceipt(
        tiffintomLogo: Bitmap? = null,
        rePrintTitle: String? = null,
        title: String? = null,
        header: String? = null,
        header1: String? = null,
        address: String? = null,
        actual_amount: String? = null,
        tip_amount: String? = null,
        grand_total: String? = null,
        main_content: String? = null,
        please: String? = null,
        final_date: String? = null,
        footer: String? = null,
        footer1: String? = null
    ) {

        // The bitmap is centred, and the font reset and blank line after it put the following text
        // back in the default font.
        if (tiffintomLogo != null) {

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintBmp(tiffintomLogo)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("\n")
        }

        if (!isNullOrEmpty(header)) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr(header)
        }

        // header1 and address only set the font. They keep the centring and bold left by the
        // header block when it ran; without a header, they use whatever alignment and bold were
        // last sent.
        if (!isNullOrEmpty(header1)) {
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr(header1)
        }

        if (!isNullOrEmpty(address)) {
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr(address)
        }

        // rePrintTitle and title share the centred, bold title style. When both are given, both
        // print, with the reprint title first.
        if (!isNullOrEmpty(rePrintTitle)) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 51)
            apiHelper.PrintStr(rePrintTitle)
        }
        if (!isNullOrEmpty(title)) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 51)
            apiHelper.PrintStr(title)
        }
        // Bold is switched off once after the titles, so the separator and amount lines below
        // start as plain text.
        apiHelper.PrintSetBold(0)


        apiHelper.PrintSetFont(24, 24, 0)
        apiHelper.PrintStr("--------------------------------")


        // The actual-amount and tip lines appear only when a tip is present; a sale without a tip
        // shows just the grand total. For example, actual "£10.00" and tip "£1.50" print as "10.00
        // GBP" and then "1.50 GBP", above the total.
        if (!isNullOrEmpty(tip_amount)) {
            var actualAmount: String? = actual_amount
            if (!isNullOrEmpty(actual_amount)) {
                // replace removes every pound sign in the string, not only a leading one.
                actualAmount = actual_amount!!.replace("£", "")
                actualAmount += " GBP"
            }
            apiHelper.PrintStr(actualAmount)

            var tipAmount: String? = tip_amount
            // tip_amount was checked non-empty above, so the not-null assertion holds here.
            tipAmount = tipAmount!!.replace("£", "")
            tipAmount += " GBP"
            apiHelper.PrintStr(tipAmount)
        }

        // The grand total prints on every receipt, centred in the title style. It is the only
        // amount line that does not depend on a tip being present.
        var grandTotal: String? = grand_total
        grandTotal = grandTotal?.replace("£", "")
        grandTotal += " GBP"

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(1)
        apiHelper.PrintSetFont(24, 24, 51)
        apiHelper.PrintStr(grandTotal)

        // Alignment drops back to left for main_content. That content is printed exactly as
        // passed, so any line breaks in it come from the caller.
        apiHelper.PrintSetAlign(0)
        // bold 0:off 1:on
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0)
        if (!isNullOrEmpty(main_content)) {
            apiHelper.PrintStr(main_content)
        }
        apiHelper.PrintSetBold(0)

        // Everything from here to the end of the receipt is centred.
        apiHelper.PrintSetAlign(1)
        apiHelper.PrintStr("\n\n")

        // Only the presence of please matters here. Its own text is never printed; the two fixed
        // lines print instead.
        if (!isNullOrEmpty(please)) {
            apiHelper.PrintStr("Please Retain Receipt")
            apiHelper.PrintStr("For Your Record")
        }
        if (!isNullOrEmpty(final_date)) {
            apiHelper.PrintStr(final_date)
        }

        apiHelper.PrintStr("--------------------------------")
        if (!isNullOrEmpty(footer)) {
            apiHelper.PrintStr(footer)
        }
        if (!isNullOrEmpty(footer1)) {
            apiHelper.PrintStr(footer1)
        }
        // The blank lines and PrintFeedPaper(3) add trailing paper after the footer. PrintStart
        // comes last so that every queued line belongs to the job it submits.
        apiHelper.PrintStr("\n")
        apiHelper.PrintStr("\n")
        apiHelper.PrintStr("\n")
        apiHelper.PrintStr("\n\n\n\n\n")
        apiHelper.PrintFeedPaper(3)

        apiHelper.PrintStart()
    }

    /**
     * Prints a receipt with a single amount line. It has the same header and footer layout as
     * printCardReaderReceipt, but there is no tip section and no reprint title, and the date comes
     * before the retain-receipt lines. All printer calls sit in one try block: an exception is
     * printed to the stack trace and swallowed, and every call after the failing one is skipped,
     * PrintStart included.
     */
    fun printMotoReceipt(
        bm: Bitmap?,
        title: String? = null,
        header: String? = null,
        header1: String? = null,
        address: String? = null,
        amount: String? = null,
        main_content: String? = null,
        date_final: String? = null,
        please: String? = null,
        footer: String? = null,
        footer1: String? = null
    ) {

        try {
            if (bm != null) {

                apiHelper.PrintSetAlign(1)
                apiHelper.PrintBmp(bm)
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr("\n")
            }

            if (!isNullOrEmpty(header)) {
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(1)
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr(header)
            }

            if (!isNullOrEmpty(header1)) {
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr(header1)
            }

            if (!isNullOrEmpty(address)) {
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr(address)
            }
            // Only title uses the centred, bold title style here.
            if (!isNullOrEmpty(title)) {
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(1)
                apiHelper.PrintSetFont(24, 24, 51)
                apiHelper.PrintStr(title)
            }
            apiHelper.PrintSetBold(0)


            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("--------------------------------")


            // Pound signs and newlines are both stripped, so an amount passed as "£25.00\n" prints
            // as "25.00 GBP" on one line.
            var amountText: String? = amount
            amountText = amountText?.replace("£", "")?.replace("\n", "")
            amountText += " GBP"


            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 51)
            apiHelper.PrintStr(amountText)

            apiHelper.PrintSetAlign(0)
            // bold 0:off 1:on
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            if (!isNullOrEmpty(main_content)) {
                apiHelper.PrintStr(main_content)
            }
            apiHelper.PrintSetBold(0)

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintStr("\n\n")

            // The date prints before the retain-receipt lines, the reverse of
            // printCardReaderReceipt. As there, please only switches on the fixed text.
            if (!isNullOrEmpty(date_final)) {
                apiHelper.PrintStr(date_final)
            }

            if (!isNullOrEmpty(please)) {

                apiHelper.PrintStr("Please Retain Receipt")
                apiHelper.PrintStr("For Your Record")
            }
            apiHelper.PrintStr("--------------------------------")
            if (!isNullOrEmpty(footer)) {
                apiHelper.PrintStr(footer)
            }
            if (!isNullOrEmpty(footer1)) {
                apiHelper.PrintStr(footer1)
            }

            // Feeds three steps after the footer and then submits the job. If anything above
            // threw, these calls never run.
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n\n\n\n\n")
            apiHelper.PrintFeedPaper(3)
            apiHelper.PrintStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Prints an order ticket for an OrderDetail in a fixed sequence. The sequence runs from logo,
     * a not-for-today warning, order type, number and timing, through item rows, charges,
     * comments, and customer and delivery details, to payment, receipt time, status and the
     * restaurant footer. kitchenCopy switches item names to short names where they exist, blanks
     * item prices and narrows sub-addon rows. The last flag picks businessLogo when true and the
     * first bitmap when false. An exception inside the try is printed and swallowed, so the ticket
     * is not submitted.
     */
    fun printOrder(
        tiffintomLogo: Bitmap?,
        businessLogo: Bitmap?,
        orderDetail: OrderDetail,
        kitchenCopy: Boolean,
        orderTiffinTomLogo: Boolean
    ) {


        // Read once here for the service-charge check. The footer reads the logged-in restaurant
        // from preferences again.
        val loggedInRestaurant = MyApp.ourInstance.myPreferences.loggedInRestaurant
        // Maps order_type to a code: empty gives 0, "delivery" gives 1 and "pickup" gives 2,
        // ignoring case, and any other value stays -1. The code feeds getOrderType for the
        // heading. It also decides the timing block (codes above 0), the delivery address (code 1)
        // and the confirmation time (codes 0 and up).
        var orderType = -1
        if (isNullOrEmpty(orderDetail.order_type)) {
            orderType = 0
        } else if (orderDetail.order_type.equals("delivery", ignoreCase = true)) {
            orderType = 1
        } else if (orderDetail.order_type.equals("pickup", ignoreCase = true)) {
            orderType = 2
        }
        // This mutates the shared formatter, and the pattern persists for later calls. Only
        // this method formats with it.
        // For example, 5.5 becomes "05.50" and 123.456 becomes "123.46".
        formatter.applyPattern("00.00")

        try {
            // A null bitmap on the chosen side prints no logo at all; there is no fall back to the
            // other bitmap.
            if (!orderTiffinTomLogo) {
                if (tiffintomLogo != null) {
                    apiHelper.PrintSetAlign(1)
                    apiHelper.PrintBmp(tiffintomLogo)
                    apiHelper.PrintSetFont(24, 24, 0)
                    apiHelper.PrintStr("\n")
                }
            } else {
                if (businessLogo != null) {
                    apiHelper.PrintSetAlign(1)
                    apiHelper.PrintBmp(businessLogo)
                    apiHelper.PrintSetFont(24, 24, 0)
                    apiHelper.PrintStr("\n")
                }
            }

            // Both dates are rendered as dd-MM-yyyy strings and compared as text ignoring case.
            // The warning therefore prints whenever the delivery date does not format to today's
            // date.
            val todayDate = getCurrentTimeFormatted("dd-MM-yyyy")
            val orderDateString = formatUnknownDateTime(
                orderDetail.delivery_date,
                DEL_TIMEFORMAT,
                "dd-MM-yyyy"
            )
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 17)
            if (!todayDate.equals(orderDateString, ignoreCase = true)) {
                apiHelper.PrintStr("This order is not for today")
            }

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("orders.example sent you order")

            // Order Type
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 51)
            apiHelper.PrintStr(getOrderType(orderType))

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("--------------------------------")

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0)
            // trimIndent drops the raw string's blank first and last lines and its shared indent,
            // leaving a single line that starts with ORDER NO:.
            apiHelper.PrintStr(
                """
                 ORDER NO:${orderDetail.order_number} 
                 """.trimIndent()
            )

            // Delivery and pickup orders get a timing line followed by a separator. The line is
            // "ASAP" when assoonas is "now", and otherwise the converted delivery time followed by
            // the dd-MM-yyyy delivery date. Codes 0 and -1 skip both the timing line and the
            // separator.
            if (orderType > 0) {
                if (orderDetail.assoonas.equals("now", ignoreCase = true)) {
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintStr("ASAP")
                } else {
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintStr(
                        """
                     ${
                            convertTimeFormat(orderDetail.delivery_time) + " " + formatUnknownDateTime(
                                orderDetail.delivery_date,
                                DEL_TIMEFORMAT,
                                "dd-MM-yyyy"
                            )
                        }
                     """.trimIndent()
                    )
                }
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr("--------------------------------")
            }
            // These three are reassigned for every cart entry; price and qty become inputs to
            // calculateNumberOfLines.
            var productName: String
            var price: String
            var qty: String
            for (productDetail in orderDetail.cart_view) {

                // Kitchen copies prefer short_name and fall back to menu_name when it is empty.
                // Customer copies always use menu_name.
                productName =
                    if (!kitchenCopy || isNullOrEmpty(productDetail.short_name)) productDetail.menu_name else productDetail.short_name
                val productQty = productDetail.quantity.toString()
                // Kitchen copies pass an empty price, which leaves only the two-space price gap at
                // the end of the first row.
                price = if (!kitchenCopy) {
                    formatter.format(productDetail.total_price)
                } else {
                    ""
                }

                qty = productQty

                // Pads the quantity into a column: one digit becomes " 5 ", and two or three
                // digits get one trailing space, as in "12 "; four or more digits are used as they
                // are. calculateNumberOfLines indents wrapped rows by qty's length, so
                // continuation words start under the name.
                if (productQty.length <= 1) {
                    qty = " $productQty "
                } else if (productQty.length <= 2) {
                    qty = "$productQty "
                } else if (productQty.length <= 3) {
                    qty = "$productQty "
                } else if (productQty.length <= 4) {
                    qty = "" + productQty
                }
                // Builds one padded string for the whole item, with the price ending the first
                // 32-character row. A traced example is at calculateNumberOfLines.
                val printItem = calculateNumberOfLines(
                    productName,
                    price,
                    0,
                    qty
                )


                // Set for every item, so each row starts left-aligned, bold and in the default
                // font whatever printed before it.
                apiHelper.PrintSetAlign(0)
                apiHelper.PrintSetBold(1)
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr(printItem)
                // subaddons_name is a comma-separated list, and each entry becomes its own
                // indented row: 20 columns wide on kitchen copies and 35 on customer copies. An
                // entry such as "Size:Large" prints only "Large". An exception while splitting or
                // padding is caught by the inner try.
                if (!isNullOrEmpty(productDetail.subaddons_name)) {
                    try {
                        val split =
                            productDetail.subaddons_name.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        for (s in split) {
                            if (kitchenCopy) {
                                val subdomainPrintText = getSubaddonWithPad(s, 20)
                                apiHelper.PrintSetAlign(0)
                                apiHelper.PrintSetBold(1)
                                apiHelper.PrintSetFont(24, 24, 0)
                                apiHelper.PrintStr(subdomainPrintText)
                            } else {
                                val subdomainPrintText = getSubaddonWithPad(s, 35)
                                apiHelper.PrintSetAlign(0)
                                apiHelper.PrintSetBold(1)
                                apiHelper.PrintSetFont(24, 24, 0)
                                apiHelper.PrintStr(subdomainPrintText)
                            }
                        }

                    } catch (e: Exception) {
                        Log.e("Addon_Error", e.message!!)
                    }
                }
            }

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("--------------------------------")


            // Totals are left-aligned rows built by calculateNumberOfLines with an empty qty, so
            // each label starts after one space and its amount ends at column 32. For example,
            // "SubTotal:" with a formatted "12.50" becomes " SubTotal:", then 15 spaces, then "
            // 12.50".
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr(
                calculateNumberOfLines(
                    "SubTotal:", MyApp.df.format(orderDetail.order_sub_total),
                    0,
                    ""
                )
            )


            // Each optional charge prints only when it is above zero, so a zero or negative charge
            // leaves no row.
            if (orderDetail.delivery_charge > 0) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Delivery Charge:", MyApp.df.format(orderDetail.delivery_charge),
                        0,
                        ""
                    )
                )
            }
            if (orderDetail.offer_amount > 0) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Offer:", MyApp.df.format(orderDetail.offer_amount),
                        0,
                        ""
                    )
                )
            }

            // A service charge also needs the logged-in restaurant's service_charge_status to be
            // anything other than "no", ignoring case. A null restaurant or a null status does not
            // count as "no", so the row still prints.
            if (orderDetail.service_charge > 0 && !"no".equals(
                    loggedInRestaurant?.service_charge_status,
                    ignoreCase = true
                )
            ) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Service Charge:", MyApp.df.format(orderDetail.service_charge),
                        0,
                        ""
                    )
                )
            }

            if (orderDetail.driver_tip > 0) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Driver Tip:", MyApp.df.format(orderDetail.driver_tip),
                        0,
                        ""
                    )
                )
            }

            if (orderDetail.reward_offer > 0) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Loyalty Point Discount:",
                        MyApp.df.format(orderDetail.reward_offer),
                        0,
                        ""
                    )
                )
            }
            // Surcharges use their own name as the label, passed through toNonNullString. Entries
            // at zero or below are skipped.
            if (orderDetail.surcharges != null && orderDetail.surcharges.isNotEmpty())
                for (surChargesModel in orderDetail.surcharges) {
                    if (surChargesModel.surcharge_amount > 0)
                        apiHelper.PrintStr(
                            calculateNumberOfLines(
                                toNonNullString(surChargesModel.surcharge_name),
                                MyApp.df.format(surChargesModel.surcharge_amount),
                                0, ""
                            )
                        )
                }

            // Grand Total is the only bold total row, and it always prints.
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr(
                calculateNumberOfLines(
                    "Grand Total:", MyApp.df.format(orderDetail.order_grand_total),
                    0,
                    ""
                )
            )

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("--------------------------------")

            // Comments print only when order_description is non-empty, followed by their own
            // separator.
            if (!isNullOrEmpty(orderDetail.order_description)) {
                apiHelper.PrintSetAlign(0)
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr(
                    """
                Comments:${orderDetail.order_description}
                """.trimIndent()
                )
                apiHelper.PrintStr("--------------------------------")
            }
            // The customer name always prints; the phone line prints only when customer_phone is
            // non-empty.
            apiHelper.PrintStr(
                """Cust Name:${orderDetail.customer_name}
""".trimIndent()
            )
            if (!isNullOrEmpty(orderDetail.customer_phone)) apiHelper.PrintStr(
                """Cust No:${orderDetail.customer_phone}
""".trimIndent()
            )
            apiHelper.PrintStr("--------------------------------")

            // Only delivery orders (code 1) get the address block, which prints the whole address
            // after the Del. address: label and then a centred separator.
            if (orderType == 1) {
                val address = orderDetail.address.trimIndent()
                val split = address.split("[\\\\s,]+".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                val str = StringBuilder()

                for (name in split) {
                    str.append(name).append("\n")
                }
                apiHelper.PrintSetBold(1)
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr("Del. address:" + address + "\n")
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0)
                apiHelper.PrintStr("--------------------------------")
            }

            // The confirmation time needs a known order type (code 0 or more), the status
            // "accepted" and a non-empty preparation value. The label prints plain and the time
            // bold.
            if (orderType >= 0) {
                if (orderDetail.status.equals("accepted", ignoreCase = true)) {
                    if (!isNullOrEmpty(orderDetail.preparation)) {
                        apiHelper.PrintSetBold(0)
                        apiHelper.PrintSetFont(24, 24, 0)
                        apiHelper.PrintStr(
                            """Confirmed for:
""".trimIndent()
                        )
                        apiHelper.PrintSetBold(1)
                        apiHelper.PrintStr(
                            """${orderDetail.preparation}
""".trimIndent()
                        )

                        apiHelper.PrintSetAlign(1)
                        apiHelper.PrintSetBold(0)
                        apiHelper.PrintSetFont(24, 24, 0)
                        apiHelper.PrintStr("--------------------------------")
                    }
                }
            }
            // Only payment_status "np", ignoring case, prints Unpaid; every other value prints
            // Paid.
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr(
                """Order ${if (orderDetail.payment_status.equals("np", ignoreCase = true)) "Unpaid" else "Paid"}
""".trimIndent()
            )
            // Payment methods map to labels, ignoring case: stripe to ONLINE, cod to COD, wallet
            // or credit to WALLET, and paypal to PAYPAL. Any other method leaves the label empty
            // after "Payment Type:".
            var paymentName = ""
            if (orderDetail.payment_method.equals("stripe", ignoreCase = true)) {
                paymentName = "ONLINE"
            }
            if (orderDetail.payment_method.equals("cod", ignoreCase = true)) {
                paymentName = "COD"
            }
            if (orderDetail.payment_method.equals("wallet", ignoreCase = true) || orderDetail.payment_method.equals(
                    "credit",
                    ignoreCase = true
                )
            ) {
                paymentName = "WALLET"
            }
            if (orderDetail.payment_method.equals("paypal", ignoreCase = true)) {
                paymentName = "PAYPAL"
            }

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            // This raw string is not trimIndented, so its trailing newline stays in the printed
            // text.
            apiHelper.PrintStr(
                """Payment Type:  $paymentName
"""
            )

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("--------------------------------")

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr(
                """Receipt Time:
"""
            )
            apiHelper.PrintSetBold(0)
            // The receipt time is the device's current time in dd/MM/yyyy hh:mm a, not one of the
            // order's own dates.
            val currentTimeFormatted = getCurrentTimeFormatted("dd/MM/yyyy hh:mm a")
            apiHelper.PrintStr(
                """$currentTimeFormatted
""".trimIndent()

            )
            apiHelper.PrintStr(
                """Order status: ${orderDetail.status}
""".trimIndent()

            )
            // The failure reason prints only when the status is "failed", ignoring case.
            if (orderDetail.status.equals("failed", ignoreCase = true)) {
                apiHelper.PrintStr(
                    """Reason: ${orderDetail.failed_reason}
""".trimIndent()

                )
            }
            apiHelper.PrintSetBold(1)
            // The restaurant name and contact address are read from preferences at print time,
            // separated by a comma.
            apiHelper.PrintStr(
                """${MyApp.ourInstance.myPreferences.loggedInRestaurant?.restaurant_name}, ${MyApp.ourInstance.myPreferences.loggedInRestaurant?.contact_address}
""".trimIndent()

            )
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("Thanks!")

            // Trailing blank lines and a five-step feed come before PrintStart submits the ticket.
            // An exception anywhere above skips all of this, and the catch only prints the
            // exception.
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n\n\n\n\n")
            apiHelper.PrintFeedPaper(5)
            apiHelper.PrintStart()
        } catch (e: Exception) {
            println(e)
        }
    }

    private fun preparePaymentTitle(
        totalTransaction: String?,
        totalTransactionTitle: String
    ): String {
        var finalTitle: String
        val totalCharInLine = 32
        val transactionTitleCount =
            if (isNullOrEmpty(totalTransaction)) 0 else totalTransaction!!.length
        val remainingCount = totalCharInLine - (totalTransactionTitle.length + transactionTitleCount)
        var spaceInTransaction = ""
        for (j in 0 until remainingCount) {
            spaceInTransaction = "$spaceInTransaction "
        }
        finalTitle = totalTransactionTitle + spaceInTransaction + totalTransaction
        return finalTitle
    }

    /**
     * Formats one sub-addon or ingredient as indented rows of charatersInLine columns. A
     * colon-separated part keeps only its second segment, so "Extra:Cheese" becomes "Cheese" and
     * "a:b:c" becomes "b". The fit test uses the untrimmed text, so leading spaces count toward
     * the width.
     */
    private fun getSubaddonWithPad(part: String, charatersInLine: Int): String {
        val text: String
        text = if (part.contains(":")) {
            part.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        } else {
            part
        }
        val sb = StringBuilder()
        // Text that fits is trimmed, indented by three spaces and right-padded. "Cheese" at width
        // 20 gives three spaces, Cheese and 14 spaces, then a newline.
        if (text.length <= charatersInLine) {
            sb.append("   ").append(padRightSpaces(text.trim { it <= ' ' }, charatersInLine))
                .append("\n")
        } else {
            // Longer text is cut into width-sized chunks by getParts, and each chunk goes on its
            // own indented row. Full-width chunks are trimmed but not padded; a shorter final
            // chunk is padded to the width.
            val partsSubString = getParts(text, charatersInLine)
            for (partSub in partsSubString) {

                if (partSub.length >= charatersInLine) {
                    sb.append("   ").append(partSub.trim { it <= ' ' }).append("\n")
                } else {
                    sb.append("   ").append(padRightSpaces(partSub.trim { it <= ' ' }, charatersInLine))
                        .append("\n")
                }
            }
        }
        return sb.toString()

    }

    /**
     * Left-justifies str in a field of n characters by appending spaces, so "Cheese" with n = 10
     * gives "Cheese    ". A string already n characters or longer comes back unchanged.
     */
    private fun padRightSpaces(str: String, n: Int): String {
        return String.format("%1\$-" + n + "s", str)
    }

    /**
     * Cuts string into consecutive pieces of partitionSize characters, where only the last piece
     * can be shorter. For example, 45 characters at size 20 give pieces of 20, 20 and 5, and an
     * empty string gives an empty list. partitionSize must be positive for i to advance.
     */
    private fun getParts(string: String, partitionSize: Int): List<String> {
        val parts: MutableList<String> = ArrayList()
        val len = string.length
        var i = 0
        while (i < len) {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)))
            i += partitionSize
        }
        return parts
    }

    /**
     * Lays out an item or total as rows of 32 characters, padding each row to its end instead of
     * inserting newlines. qty starts the first row, the name's words follow one space apart, and
     * the price ends the first row at column 32. For example, qty " 2 ", "Chicken Tikka Masala"
     * and "12.50" give a single row of exactly 32 characters: " 2  Chicken Tikka Masala", one
     * space, then "  12.50".
     */
    private fun calculateNumberOfLines(
        productName: String,
        format: String,
        widthSize: Int,
        qty: String
    ): String {
        // Words are split on single spaces and trailing empty entries are dropped. A run of spaces
        // inside the name gives empty words, and each of those still adds one space.
        val productNameSplit =
            productName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The price is trimmed and prefixed by two spaces, so even an empty price reserves two
        // columns on the first row.
        val finalPrice = "  " + format.trim { it <= ' ' }
        // secondLine accumulates the whole result. multiplyLength is the 1-based row being filled,
        // so multiplyLength * 32 is that row's end column.
        var secondLine = qty
        val lengthForSize = 32

        var multiplyLength = 1
        var index = 0
        for (s in productNameSplit) {
            index++
            Log.e(
                "finalPrice",
                "finalPrice $finalPrice" +
                        "string to apend ${s.length}"
            )
            // Wrap check, continuing the example with a fourth word. " 2  Chicken Tikka Masala" is
            // 24 characters; adding " Special" and "  12.50" would reach 39, which is over 32. So
            // one space and the price fill row one to 32, multiplyLength becomes 2, and three
            // spaces (qty's length) open row two before " Special". Later rows are only padded to
            // their end and never get the price.
            if (secondLine.length < multiplyLength * lengthForSize) {
                if ("$secondLine $s$finalPrice".length > multiplyLength * lengthForSize) {
                    var emptySpaceLength = multiplyLength * lengthForSize - secondLine.length
                    if (multiplyLength == 1) {
                        emptySpaceLength -= finalPrice.length
                        for (space in 0 until emptySpaceLength) {
                            secondLine += " "
                        }
                        secondLine += finalPrice
                    } else {
                        for (space in 0 until emptySpaceLength) {
                            secondLine += " "
                        }
                    }
                    multiplyLength++
                    for (j in qty.indices) {
                        secondLine += " "
                    }
                }
            } else {
                // Reached when the current row is already full or overfull, for example after a
                // word longer than the space left. The next word then starts a new row, indented
                // by qty's length, without padding the old one.
                multiplyLength++
                for (j in qty.indices) {
                    secondLine += " "
                }
            }
            secondLine = "$secondLine $s"

            // After the last word, a name that stayed on row one is padded so that the price ends
            // exactly at column 32. In the example, 24 characters plus the 7-character "  12.50"
            // leave 1 space. If the wrap check moved the name off row one, the price was placed
            // when row one was closed.
            if (productNameSplit.size == index && multiplyLength == 1 && secondLine.length < multiplyLength * lengthForSize) {
                if (multiplyLength == 1) {
                    var emptySpaceLength = multiplyLength * lengthForSize - secondLine.length
                    emptySpaceLength -= finalPrice.length
                    for (space in 0 until emptySpaceLength) {
                        secondLine += " "
                    }
                    secondLine += finalPrice
                }
            }
        }
        return secondLine
    }

    /**
     * Prints a receipt or kitchen ticket whose layout comes from listPrintStructure, with entries
     * handled in list order. Each entry's key selects a section, and its style, size and alignment
     * set bold, font and alignment first. Some sections print only on kitchen copies (title,
     * order-type headings, footer order and table numbers) and others only on customer copies
     * (logo, ticket header); totals need printTotalInPrint. After the list come the comment, the
     * requested time slot, a payment-link bitmap, the feed and PrintStart.
     */
    fun printOrderEposFoodHubSeqeunce(
        listPrintStructure: List<PrintStyle>,
        tiffintomLogo: Bitmap?,
        title: String,
        ticket_header: String?,
        headerAlignment: Int,
        dateTimeMode: String?,
        printTotalInPrint: Boolean,
        orderDetail: Order,
        structure: PrintStructure, footerA: String, footerB: String,
        orderTypeHeading: String,
        settingMap: HashMap<String, String>,
        kitchenCopy: Boolean,
        myPreferences: MyPreferences?, voucherPaymentDoneAmount: Float
    ) {

        // order_type_id is parsed as an integer, with an empty value counting as 0. The parse runs
        // before either try block, so an id that is not an integer throws to the caller. The code
        // gates no_of_diners and table_no (1), order_type (above 1) and the address in
        // customer_detail (3).
        val orderType = if (isNullOrEmpty(orderDetail.order_type_id)) 0 else
            toNonNullString(orderDetail.order_type_id).toInt()

        // These stay null when created_at or updated_at is empty. Each section that uses them
        // checks for an empty value first, except the order_date row.
        var orderDate: String? = null
        var orderTime: String? = null
        var receiptDate: String? = null

        try {
            if (!isNullOrEmpty(orderDetail.created_at)) {
                // A timestamp containing Z is parsed with PHP_DATE_TIME_FORMAT_ZULU, and any other
                // with PHP_DATE_TIME_FORMAT. created_at yields separate date and 12-hour time
                // strings, and updated_at yields a combined receipt date.
                if (toNonNullString(orderDetail.created_at).contains("Z")) {
                    orderDate = formatUnknownDateTime(
                        orderDetail.created_at,
                        PHP_DATE_TIME_FORMAT_ZULU, "dd-MM-yyyy"
                    )
                    orderTime = formatUnknownDateTime(
                        orderDetail.created_at,
                        PHP_DATE_TIME_FORMAT_ZULU, "hh:mm a"
                    )
                } else {
                    orderDate = formatUnknownDateTime(
                        orderDetail.created_at,
                        PHP_DATE_TIME_FORMAT, "dd-MM-yyyy"
                    )
                    orderTime = formatUnknownDateTime(
                        orderDetail.created_at,
                        PHP_DATE_TIME_FORMAT, "hh:mm a"
                    )

                }
            }

            if (!isNullOrEmpty(orderDetail.updated_at)) {
                if (toNonNullString(orderDetail.updated_at).contains("Z")) {
                    receiptDate = formatUnknownDateTime(
                        orderDetail.updated_at,
                        PHP_DATE_TIME_FORMAT_ZULU, "dd-MM-yyyy hh:mm a"
                    )
                } else {
                    receiptDate = formatUnknownDateTime(
                        orderDetail.updated_at,
                        PHP_DATE_TIME_FORMAT, "dd-MM-yyyy hh:mm a"
                    )
                }
            }

        } catch (e: Exception) {
            // If date formatting throws, the error is logged and the method returns before any
            // printer call, so nothing is printed.
            LogUtils.e("PRINT::", Log.getStackTraceString(e))
            println(e)
            return
        }

        val size = listPrintStructure.size
        try {

            // Each entry's bold, font and alignment are applied before its key is examined. As a
            // result, even an unknown key changes the style of whatever prints next.
            for (i in 0 until size) {
                var isBlockName = false
                var all_separator = false
                val key = toNonNullString(listPrintStructure[i].key)
                // price, all_separator, block_name and separator are asserted non-null on every
                // entry, whatever its key. A null throws into the outer catch and ends the loop
                // without reaching PrintStart.
                val priceInItems = listPrintStructure[i].price!!
                all_separator = listPrintStructure[i].all_separator!!
                isBlockName = listPrintStructure[i].block_name!!
                var isbold: Boolean =
                    getUnderLineBoldCommon(
                        toNonNullString(listPrintStructure[i].style)
                    )
                // size1 is the width code from getSizeWidth; the totals section passes it to
                // formatTotal to choose between 32 and 16 columns.
                val size1 = getSizeWidth(
                    toNonNullString(listPrintStructure[i].size)
                )
                val sizeCommon = getSizeCommon(
                    toNonNullString(listPrintStructure[i].size)
                )
                apiHelper.PrintSetBold(if (isbold) 1 else 0)
                apiHelper.PrintSetFont(sizeCommon.first, sizeCommon.second, sizeCommon.third)
                val align: Int = getAlignCommon(
                    toNonNullString(listPrintStructure[i].alignment)
                )
                val isSeparator = listPrintStructure[i].separator!!
                apiHelper.PrintSetAlign(align)

                when (key) {
                    "no_of_diners" -> {
                        // The diner count prints only for order type code 1, like the table number
                        // under table_no.
                        if ((orderType == 1)) {
                            apiHelper.PrintStr(
                                "   No of Diner: " + orderDetail.no_guest + "\n"
                            )
                            if (isSeparator) printSeparator()
                        }
                    }

                    "header_customer_name" -> {
                        // The customer name in the header prints only when order_type_id equals
                        // COLLECTION or WAITING, ignoring case.
                        if (orderDetail.order_type_id.equals(COLLECTION, true)
                            || orderDetail.order_type_id.equals(WAITING, true)
                        ) {
                            if (!isNullOrEmpty(orderDetail.customer_name)) {
                                apiHelper.PrintStr(orderDetail.customer_name + "\n")
                                if (isSeparator) printSeparator()
                            }
                        }
                    }

                    "receipt_time" -> {
                        if (!isNullOrEmpty(receiptDate)) {
                            apiHelper.PrintStr("Receipt Date :$receiptDate" + "\n")
                            if (isSeparator) printSeparator()
                        }
                    }

                    "payment_detail_header" -> {
                        // This heading always prints, even when the order has no payments.
                        apiHelper.PrintStr("Payment Details: \n")
                    }

                    "payment_detail" -> {
                        // Each payment prints as one row. Cash uses the cash_payment_type setting
                        // as its label, "Voucher" gets a fixed label, and every other method uses
                        // card_payment_type. The separator follows the whole list, and only when
                        // the list is non-empty.
                        if (!(orderDetail.order_payments == null)) {
                            if (!orderDetail.order_payments.isNullOrEmpty()) {

                                for (orderPayment in orderDetail.order_payments!!) {
                                    var paymentDetailToPrint: String
                                    if (orderPayment.payment_method_name.equals("cash", true)) {
                                        paymentDetailToPrint =
                                            settingMap["cash_payment_type"] + " Payment : " + MyApp.df.format(
                                                orderPayment.amount
                                            )
                                    } else {
                                        if (orderPayment.payment_method_name.equals(
                                                "Voucher",
                                                true /*ignoreCase*/
                                            )
                                        ) {
                                            paymentDetailToPrint =
                                                "Paid Via Voucher: " + MyApp.df.format(
                                                    orderPayment.amount
                                                ) + "\n"
                                        } else {
                                            paymentDetailToPrint =
                                                settingMap["card_payment_type"] + " Payment : " + MyApp.df.format(
                                                    orderPayment.amount
                                                )
                                        }
                                    }

                                    apiHelper.PrintStr(
                                        paymentDetailToPrint + "\n"
                                    )
                                }

                                if (isSeparator) printSeparator()
                            }
                        }
                    }

                    "payment_status" -> {
                        // Passing true makes printPaymentStatus return the bare uppercased title
                        // from settingMap, without the "Payment Status:" prefix.
                        apiHelper.PrintStr(printPaymentStatus(true, orderDetail, settingMap))
                        if (isSeparator) printSeparator()
                    }
                    "logo" -> {
                        // The logo is the first bitmap parameter, and it only prints on customer
                        // copies.
                        if (!kitchenCopy) {
                            if (tiffintomLogo != null) {
                                apiHelper.PrintBmp(tiffintomLogo)
                                if (isSeparator) printSeparator()
                            }
                        }
                    }

                    "items" -> {
                        // lastBlockId and lastItemWasMisc carry the previous item's block and misc
                        // flag into the next iteration, where they decide whether to print a block
                        // heading. position counts the items handled so far for the between-items
                        // separator. order_items is asserted non-null.
                        var lastBlockId: String? = null
                        var lastItemWasMisc = false
                        var position = 0
                        var printItem = ""

                        for (productDetail in orderDetail.order_items!!) {
                            // Bold and alignment come from structure.items, while the font comes
                            // from this list entry. They are reapplied for each item because
                            // addon, ingredient and block rows change them.
                            isbold = getUnderLineBoldCommon(
                                structure.items!!.style!!
                            )
                            val size2 = getSizeWidth(
                                toNonNullString(listPrintStructure[i].size)
                            )
                            val sizeCommon1 = getSizeCommon(
                                toNonNullString(listPrintStructure[i].size)
                            )
                            apiHelper.PrintSetBold(if (isbold) 1 else 0)
                            apiHelper.PrintSetFont(
                                sizeCommon1.first,
                                sizeCommon1.second,
                                sizeCommon1.third
                            )
                            val align1: Int = getAlignCommon(
                                toNonNullString(structure.items!!.alignment)
                            )
                            apiHelper.PrintSetAlign(align1)

                            position++
                            val productName =
                                if (!kitchenCopy || isNullOrEmpty(productDetail.product_short_name)) productDetail.product_name else productDetail.product_short_name
                            val qty: String
                            // Customer copies show quantity. Kitchen copies show
                            // sent_to_kitchen_quantity_for_local_use, or quantity when that value
                            // is 0.
                            qty =
                                if (!kitchenCopy) productDetail.quantity.toString() else if (productDetail.sent_to_kitchen_quantity_for_local_use == 0) productDetail.quantity.toString() else productDetail.sent_to_kitchen_quantity_for_local_use.toString()


                            // Item prices depend only on this entry's price flag, so they can
                            // appear on kitchen and customer copies alike.
                            val price = if (priceInItems) {
                                MyApp.df.format(productDetail.total)
                            } else {
                                ""
                            }

                            // itemName is used only for size codes other than 30f, 40f and 50f,
                            // where the row is qty1 followed by the name padded to 28 columns, a
                            // space and the price.
                            val itemName = getProductNameWithPad(
                                toNonNullString(productName),
                                price, 28
                            )
                            var qty1 = qty

                            // Quantity prefix: one digit gives " 2x ", two or three digits give
                            // "12x " or "123x ", and four digits give "1234x".
                            if (qty.length <= 1) {
                                qty1 = " " + qty + "x "
                            } else if (qty.length <= 2) {
                                qty1 = qty + "x "
                            } else if (qty.length <= 3) {
                                qty1 = qty + "x "
                            } else if (qty.length <= 4) {
                                qty1 = qty + "x"
                            }

                            // Block headings are only considered when all_separator is off.
                            // Between items, a change of block_id calls printBlockText always on
                            // kitchen copies, and on customer copies only when print_block_bill is
                            // "yes". When lastBlockId is null (the first item, or a previous item
                            // with no block id), a kitchen copy calls it only when a misc item is
                            // followed by a non-misc one.
                            if (!all_separator) {
                                if (lastBlockId != null) {
                                    if (!lastBlockId!!.equals(productDetail.block_id, true)) {
                                        if (!kitchenCopy) {

                                            if (printBlockBill?.value != null) {
                                                if (printBlockBill?.value.equals("yes", true)) {
                                                    printBlockText(productDetail, isBlockName)
                                                }
                                            }
                                        } else {
                                            printBlockText(productDetail, isBlockName)
                                        }
                                    }
                                } else {
                                    if (lastItemWasMisc && !productDetail.misc && kitchenCopy) {
                                        printBlockText(productDetail, isBlockName)
                                    }
                                }
                            }

                            // Size codes 30f, 40f and 50f go through
                            // calculateNumberOfLinesForSize. finalPrice already carries two spaces
                            // and that method adds two more, so the price follows four spaces.
                            if ((size2 == 30f || size2 == 40f || size2 == 50f)) {
                                val finalPrice = "  $price"
                                printItem =
                                    calculateNumberOfLinesForSize(
                                        toNonNullString(productName),
                                        finalPrice,
                                        size2,
                                        qty1
                                    )
                            } else {
                                // trim removes the padding getProductNameWithPad leaves when price
                                // is empty, so unpriced rows end at the name.
                                printItem = "$qty1${itemName.trim { it <= ' ' }}"
                            }


                            apiHelper.PrintStr(printItem + "\n")
                            // Special instructions print as their own left-aligned row directly
                            // after the item.
                            if (!isNullOrEmpty(productDetail.special_instruction)) {
                                apiHelper.PrintSetAlign(0)
                                apiHelper.PrintStr(
                                    "   Instruction: " + productDetail.special_instruction + "\n"
                                )
                            }
                            if (!(productDetail.order_item_addons == null)) {
                                if (productDetail.order_item_addons!!.isNotEmpty()) {

                                    // Addon rows take their font size from
                                    // structure.items_subaddon, their alignment from
                                    // structure.items, and have bold switched off.
                                    val size3 = getSizeWidth(
                                        toNonNullString(structure.items_subaddon!!.size)
                                    )

                                    val sizeCommon11 = getSizeCommon(
                                        toNonNullString(structure.items_subaddon!!.size)
                                    )
                                    apiHelper.PrintSetBold(if (0 == 1) 1 else 0)
                                    apiHelper.PrintSetFont(
                                        sizeCommon11.first,
                                        sizeCommon11.second,
                                        sizeCommon11.third
                                    )
                                    val align11: Int = getAlignCommon(
                                        toNonNullString(structure.items!!.alignment)
                                    )

                                    apiHelper.PrintSetAlign(align11)

                                    // The "Choose Your Base:" heading prints once for each item
                                    // that has addons, when items_subaddon is visible.
                                    if (structure.items_subaddon!!.visibility)
                                        apiHelper.PrintStr("Choose Your Base:\n")
                                    for (orderItemAddon in productDetail.order_item_addons!!) {
                                        // Looks up rows for this addon's id in the local database.
                                        // The condition below skips the addon when rows exist and
                                        // the sub-addon status is off; it prints when no rows
                                        // exist or when the status is on.
                                        val addonHeader =
                                            MyApp.ourInstance.appDatabase.addonDao().list(
                                                orderItemAddon.addon_id
                                            )

                                        if (!(!addonHeader.isNullOrEmpty() && !MyApp.ourInstance.getSubAddonStatus())) {


                                            val productQty = orderItemAddon.quantity.toString()
                                            val productName1 = "" + orderItemAddon.addon_name
                                            val price: String
                                            // An addon shows a price only on customer copies, and
                                            // only when both its price and its total are above
                                            // zero.
                                            price =
                                                if (!kitchenCopy && orderItemAddon.price > 0 && orderItemAddon.total > 0) MyApp.df.format(
                                                    orderItemAddon.total
                                                ) else ""

                                            // Kitchen copies pad addon names to 25 columns and
                                            // customer copies to 28. This text is only used in the
                                            // fallback branch below.
                                            val itemName = if (kitchenCopy) getProductNameWithPad(
                                                productName1,
                                                price, 25
                                            )
                                            else getProductNameWithPad(
                                                productName1,
                                                price,
                                                28
                                            )

                                            //Set addon item quantity
                                            val addonQty = productQty


                                            var printItem: String
                                            if (size3 == 30f || size3 == 40f || size3 == 50f) {
                                                // Addon prices here use MyApp.df, like the rest
                                                // of this method.
                                                if (!kitchenCopy && orderItemAddon.price > 0 && orderItemAddon.total > 0) {
                                                    // Prefix for sized rows: "  - 3x" for a quantity
                                                    // above 1, otherwise "  -   ". Both are six
                                                    // characters for single-digit quantities, and
                                                    // wrapped rows indent by the prefix length.
                                                    if (orderItemAddon.quantity > 1) {
                                                        printItem = calculateNumberOfLinesForSize(
                                                            toNonNullString(orderItemAddon.addon_name),
                                                            MyApp.df.format(orderItemAddon.total),
                                                            size3,
                                                            "  - " + (orderItemAddon.quantity.toString() + "x")
                                                        )
                                                    } else {
                                                        printItem = calculateNumberOfLinesForSize(
                                                            toNonNullString(orderItemAddon.addon_name),
                                                            MyApp.df.format(orderItemAddon.total),
                                                            size3,
                                                            "  -   "
                                                        )
                                                    }
                                                } else {
                                                    // Without a price, the row still ends with the
                                                    // two-space gap that calculateNumberOfLinesForSize
                                                    // adds in front of the empty price.
                                                    if (orderItemAddon.quantity > 1) {
                                                        printItem = calculateNumberOfLinesForSize(
                                                            toNonNullString(orderItemAddon.addon_name),
                                                            "",
                                                            size3,
                                                            "  - " + orderItemAddon.quantity + "x"
                                                        )
                                                    } else {
                                                        // When the sub-addon status is on and the addon has
                                                        // database rows, a single unpriced addon prints with
                                                        // no dash prefix.
                                                        if (!addonHeader.isNullOrEmpty() && MyApp.ourInstance.getSubAddonStatus()) {
                                                            printItem = calculateNumberOfLinesForSize(
                                                                toNonNullString(orderItemAddon.addon_name),
                                                                "",
                                                                size3,
                                                                ""
                                                            )
                                                        } else {
                                                            printItem = calculateNumberOfLinesForSize(
                                                                toNonNullString(orderItemAddon.addon_name),
                                                                "",
                                                                size3,
                                                                "  -   "
                                                            )
                                                        }
                                                    }
                                                }

                                            } else {
                                                // Fallback layout: "- 3x " for quantities above 1.
                                                // Otherwise the whole prefix is replaced, giving "-
                                                // 1x ", or nothing for an addon with database rows
                                                // while the sub-addon status is on. The trimmed
                                                // padded name and price follow.
                                                printItem = "- "
                                                if (orderItemAddon.quantity > 1) printItem =
                                                    printItem + addonQty + "x "
                                                else {
                                                    printItem =
                                                        if (!addonHeader.isNullOrEmpty() && myApp.getSubAddonStatus()) {
                                                            ""
                                                        } else {
                                                            "- 1x "
                                                        }

                                                }
                                                printItem += itemName.trim { it <= ' ' }
                                            }

                                            apiHelper.PrintStr(printItem + "\n")
                                        }
                                    }
                                }
                            }

                            // Ingredients print after the addons and are asserted non-null. A with
                            // entry of quantity 2 named Cheese becomes "2 Extra Cheese", and a
                            // without entry named Onion becomes "No Onion". The two leading spaces
                            // the with branch adds are trimmed by getSubaddonWithPad at 30
                            // columns.
                            for (orderItemIngredient in productDetail.order_item_ingredients!!) {

                                var ingredientName =
                                    toNonNullString(orderItemIngredient.ingredient_name)
                                if (orderItemIngredient.with) ingredientName =
                                    "  " + orderItemIngredient.quantity + " " + "Extra" + " " + ingredientName
                                if (orderItemIngredient.without) ingredientName =
                                    "No $ingredientName"
                                val subdomainPrintText = getSubaddonWithPad(
                                    ingredientName, 30
                                )
                                apiHelper.PrintSetAlign(0)
                                apiHelper.PrintStr(subdomainPrintText + "\n")
                            }

                            // Recorded after the item has printed, so the next iteration compares
                            // against this item.
                            lastItemWasMisc = productDetail.misc
                            lastBlockId = productDetail.block_id
                            // With all_separator, a separator follows every item except the last,
                            // because position equals the list size only on the last item.
                            if (all_separator) {
                                if (orderDetail.order_items!!.size > position) printSeparator()
                            }
                            // Without all_separator but with block names switched on, items are
                            // separated by a blank line instead.
                            if (!all_separator && isBlockName) {
                                apiHelper.PrintStr("\n")
                            }
                        }

                        if (isSeparator)
                            printSeparator()
                    }

                    "title" -> {
                        // The title prints only on kitchen copies, and only when it is non-empty.
                        if (kitchenCopy && !isNullOrEmpty(title)) {
                            apiHelper.PrintStr(
                                title + "\n"
                            )
                            if (isSeparator)
                                printSeparator()
                        }
                    }

                    "footer_order_number" -> {
                        // Kitchen copies print display_order_id when present. Otherwise they print
                        // the numeric _id, and skip the row when it is 0.
                        if (kitchenCopy) {
                            if (isNullOrEmpty(orderDetail.display_order_id)) {
                                if (orderDetail._id != 0) {
                                    apiHelper.PrintStr(
                                        "Order No: " + orderDetail._id + "\n"
                                    )
                                    if (isSeparator) printSeparator()
                                }
                            } else {
                                apiHelper.PrintStr(
                                    "Order No: " + orderDetail.display_order_id + "\n"
                                )
                                if (isSeparator) printSeparator()
                            }


                        }
                    }

                    "items_header" -> {
                        apiHelper.PrintStr("Qty Name\n")
                        if (isSeparator) printSeparator()
                    }

                    "order_date" -> {
                        // When a date exists and order_time is visible, the date is sent without a
                        // newline, so the next queued string follows it directly and no separator
                        // is added. Otherwise the date ends its line and may take a separator.
                        if ((!isNullOrEmpty(orderDate)) && (structure.order_time?.visibility == true)) {
                            apiHelper.PrintStr("Date :$orderDate")
                        } else {
                            apiHelper.PrintStr("Date :$orderDate \n")
                            if (isSeparator) printSeparator()
                        }
                    }

                    "order_time" -> {
                        if (!isNullOrEmpty(orderTime)) {
                            apiHelper.PrintStr(
                                """Time :$orderTime
"""
                            )
                            if (isSeparator) printSeparator()
                        }

                    }

                    "order_type" -> {

                        // The order type text prints only for type codes above 1.
                        if (!(orderType <= 1)) {
                            if (!isNullOrEmpty(orderDetail.order_type)) {
                                apiHelper.PrintStr("Order Type: " + orderDetail.order_type + "\n")
                                if (isSeparator) printSeparator()
                            }
                        }

                    }

                    "header_order_type", "footer_order_type" -> {
                        if (kitchenCopy) {
                            if (!isNullOrEmpty(orderTypeHeading)) {

                                // Kitchen copies print orderTypeHeading in upper case using the
                                // default locale, for either the header key or the footer key.
                                apiHelper.PrintStr(orderTypeHeading.uppercase(Locale.getDefault()) + "\n")
                                if (isSeparator) printSeparator()
                            }
                        }
                    }

                    "footer_table_number" -> {
                        if (kitchenCopy) {
                            if (!isNullOrEmpty(orderDetail.table_number)) {
                                apiHelper.PrintStr(
                                    "Table No: " + orderDetail.table_number + "\n"
                                )
                                if (isSeparator) printSeparator()
                            }
                        }
                    }

                    "order_no" -> {
                        // Unlike footer_order_number, this prints on every copy, and it prints _id
                        // even when that is 0.
                        if (isNullOrEmpty(orderDetail.display_order_id)) apiHelper.PrintStr(
                            orderDetail._id.toString() + "\n"
                        ) else apiHelper.PrintStr(orderDetail.display_order_id + "\n")
                        if (isSeparator) printSeparator()
                    }

                    "serve_by" -> {
                        // Reads the logged-in user from preferences at print time.
                        val toprint =
                            "Served By: " + myApp.myPreferences.loggedInUser?.username
                        apiHelper.PrintStr("$toprint\n")
                        if (isSeparator) printSeparator()
                    }

                    "table_no" -> {
                        // For type code 1 the table number prints. Its separator prints only when
                        // structure.no_of_diners exists and is not visible.
                        if ((orderType == 1)) {
                            apiHelper.PrintStr(
                                "Table No: " + orderDetail.table_number + "\n"
                            )
                            if (structure.no_of_diners != null && !structure.no_of_diners!!.visibility!!) {
                                if (isSeparator) printSeparator()
                            }
                        }
                    }

                    "grand_total", "gratuity", "discount", "delivery_charge", "service_charge",
                    "due_amount", "subtotal" -> {
                        // All seven total keys share this block, and they print only when
                        // printTotalInPrint is true. The subtotal always gets a value; the others
                        // get one only when their amount is above zero, and a due amount is
                        // labelled CHANGE. The grand total shows total minus
                        // voucherPaymentDoneAmount.
                        if (printTotalInPrint) {
                            var finalTitleToPrint = ""
                            var totalValue = ""
                            var titleOfTotal = ""
                            when (key) {
                                "subtotal" -> {
                                    totalValue =
                                        MyApp.df.format(orderDetail.sub_total)
                                    titleOfTotal = "SUB TOTAL"
                                }
                                "gratuity" -> {
                                    if (orderDetail.gratuity > 0) totalValue =
                                        MyApp.df.format(orderDetail.gratuity)
                                    titleOfTotal = "GRATUITY"
                                }

                                "discount" -> {
                                    if (orderDetail.discount > 0) totalValue =
                                        MyApp.df.format(orderDetail.discount)
                                    titleOfTotal = "DISCOUNT"
                                }
                                "due_amount" -> {
                                    if (orderDetail.due_amount > 0) {
                                        totalValue =
                                            MyApp.df.format(orderDetail.due_amount)
                                        titleOfTotal = "CHANGE"
                                    }
                                }
                                "service_charge" -> {
                                    if (orderDetail.service_charge > 0)
                                        totalValue =
                                            MyApp.df.format(orderDetail.service_charge)
                                    titleOfTotal = "SERVICE CHARGE"
                                }
                                "delivery_charge" -> {
                                    if (orderDetail.delivery_charge > 0) {
                                        totalValue =
                                            MyApp.df.format(orderDetail.delivery_charge)

                                    }
                                    titleOfTotal = "DELIVERY CHARGE"
                                }

                                "grand_total" -> {
                                    if (orderDetail.total > 0) {
                                        totalValue = MyApp.df.format(
                                            orderDetail.total - voucherPaymentDoneAmount
                                        )

                                    }
                                    titleOfTotal = "TOTAL"
                                }
                            }

                            if (!isNullOrEmpty(totalValue)) {
                                var finalPrice: String? = null
                                // Formatted values of 4 to 7 characters are left-padded to 8, so
                                // "12.50" becomes "   12.50" and amounts line up at the end of the
                                // row. Values of 8 or more characters are used unchanged.
                                finalPrice = if (totalValue.length >= 3 && totalValue.length < 8) {
                                    if (totalValue.length == 4) {
                                        finalPrice = "    $totalValue"
                                    }
                                    if (totalValue.length == 5) {
                                        finalPrice = "   $totalValue"
                                    }
                                    if (totalValue.length == 6) {
                                        finalPrice = "  $totalValue"
                                    }
                                    if (totalValue.length == 7) {
                                        finalPrice = " $totalValue"
                                    }
                                    finalPrice
                                } else {
                                    totalValue
                                }

                                // formatTotal puts the padded value at the end of a 32-column row
                                // when the entry's size code is 30f, and a 16-column row
                                // otherwise.
                                finalTitleToPrint = toNonNullString(
                                    formatTotal(
                                        size1, titleOfTotal, toNonNullString(finalPrice)
                                    )
                                )

                                apiHelper.PrintStr(
                                    """$finalTitleToPrint
"""
                                )


                            }

                            // The separator depends only on isSeparator, so it prints even when
                            // the amount was zero and no value row appeared.
                            if (isSeparator) printSeparator()
                        }
                    }
                    "customer_detail" -> {

                        // Name, address (type code 3 only) and mobile each print when present. The
                        // separator prints only if at least one of them was given.
                        var fulladdress: String? = null
                        if (!isNullOrEmpty(orderDetail.customer_name)) {

                            apiHelper.PrintStr(
                                orderDetail.customer_name + "\n")
                        }

                        if (orderType == 3) {

                            fulladdress = formatAddress(orderDetail)
                            apiHelper.PrintStr(

                                fulladdress+ "\n")

                        }
                        if (!isNullOrEmpty(orderDetail.customer?.mobile)) {
                            apiHelper.PrintStr(orderDetail.customer?.mobile  + "\n")

                        }

                        if (!(
                                    isNullOrEmpty(orderDetail.customer_name)
                                            && isNullOrEmpty(orderDetail.customer?.mobile) &&
                                            isNullOrEmpty(fulladdress)
                                    )
                        ) {

                            if (isSeparator) printSeparator()
                        }
                    }

                    "ticket_header" -> {
                        // The ticket header prints only on customer copies, through
                        // printTextHeader with its own alignment and bold size1 font.
                        if (!isNullOrEmpty(ticket_header)) {
                            if (!kitchenCopy) {
                                printTextHeader(
                                    headerAlignment,
                                    toNonNullString(ticket_header)
                                )
                                if (isSeparator) printSeparator()
                            }
                        }
                    }

                    "footer" -> {
                        // Each footer line prints when non-empty, ending in the newline kept in
                        // its raw string.
                        if (!isNullOrEmpty(footerA)) {
                            apiHelper!!.PrintStr(
                                """$footerA
"""
                            )
                        }
                        if (!isNullOrEmpty(footerB)) {
                            apiHelper!!.PrintStr(
                                """$footerB
"""
                            )
                        }
                        if (isSeparator) printSeparator()
                    }
                }
            }
            // The order comment always follows the structured sections and is followed by a
            // separator. Kitchen copies ask for size2 and customer copies for size1, and
            // getSizeCommon maps both to the same font.
            if (!isNullOrEmpty(orderDetail.comment)) {
                apiHelper!!.PrintSetAlign(0)

                var sizeCommon1: Triple<Byte, Byte, Byte>? = null
                if (kitchenCopy) {
                    sizeCommon1 = getSizeCommon("size2")
                } else {
                    sizeCommon1 =
                        getSizeCommon("size1")
                }

                apiHelper!!.PrintSetFont(sizeCommon1.first, sizeCommon1.second, sizeCommon1.third)
                apiHelper!!.PrintStr(
                    """Comment: ${orderDetail.comment}
"""
                )

                printSeparator()
            }
            // The requested time slot prints bold and left-aligned in the size1 font when present.
            if (!isNullOrEmpty(orderDetail!!.delivery_collection_time_slot)) {
                apiHelper!!.PrintSetAlign(0)
                apiHelper!!.PrintSetBold(1)

                var sizeCommon1 = getSizeCommon("size1")
                apiHelper!!.PrintSetFont(sizeCommon1.first, sizeCommon1.second, sizeCommon1.third)
                apiHelper!!.PrintStr(
                    """Requested Time${orderDetail.delivery_collection_time_slot}
"""
                )
            }

            // A payment-link bitmap set on the application prints centred at the end of customer
            // copies only.
            val paymentLinkBitmap = myApp.paymentLinkBitmap

            if (!kitchenCopy && paymentLinkBitmap != null) {
                apiHelper!!.PrintSetAlign(1)
                apiHelper!!.PrintStr("\n\n")
                apiHelper!!.PrintBmp(paymentLinkBitmap)
            }

            // Blank lines, a five-step feed and PrintStart finish the job. An exception anywhere
            // in the loop is logged and printed instead, and PrintStart is never called.
            apiHelper!!.PrintStr("\n")
            apiHelper!!.PrintStr("\n")
            apiHelper!!.PrintStr("\n\n\n\n\n")

            apiHelper!!.PrintFeedPaper(5)
            apiHelper!!.PrintStart()
        } catch (exceptionPrintBill: Exception) {
            LogUtils.e("PRINT::", Log.getStackTraceString(exceptionPrintBill))
            println(exceptionPrintBill)
        }
    }

    private fun reportHeader(widthSize: Int): String {
        var orderPriceTitle: String
        val orderTitle = "Orders"
        val priceTitle = " Price  "
        val related60Per = 18
        orderPriceTitle = ""
        for (emptySpace in 0 until related60Per) {
            orderPriceTitle += " "
        }
        orderPriceTitle += orderTitle
        orderPriceTitle += priceTitle
        return orderPriceTitle
    }

    private fun reportDetail(
        widthSize: Int,
        ordersValue: String,
        priceValue: String,
        titleValue: String
    ): String {
        var orderPriceTitle: String
        val related60Per = 18
        val titleLength = related60Per - titleValue.length

        orderPriceTitle = "" + titleValue
        for (emptySpace in 0 until titleLength) {
            orderPriceTitle += " "
        }
        if (isNullOrEmpty(ordersValue)) {
            orderPriceTitle += "-"
        } else {
            orderPriceTitle += ordersValue
        }
        orderPriceTitle = "" + orderPriceTitle
        if (isNullOrEmpty(priceValue)) {
            val different = 7 - ordersValue.length
            for (i in 0 until different) {
                orderPriceTitle += " "
            }
            orderPriceTitle += "-"
        } else {
            val different = 7 - ordersValue.length
            for (i in 0 until different) {
                orderPriceTitle += " "
            }
            orderPriceTitle += priceValue
        }

        return orderPriceTitle
    }

    /**
     * Maps alignment names to printer codes: "center" to 1 and "right" to 2. Anything else,
     * including "left", another letter case or an empty string, maps to 0.
     */
    private fun getAlignCommon(alignment: String): Int {
        var alignOfText = 0
        if (alignment == "center") alignOfText = 1 else if (alignment == "right") alignOfText = 2
        return alignOfText
    }

    /**
     * Prints a 32-dash line, centred, not bold and in the default font, and leaves those settings
     * in place. Text that follows without its own style calls is therefore centred and plain.
     * Exceptions from the printer calls are printed and swallowed.
     */
    private fun printSeparator() {
        try {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0)
            apiHelper.PrintStr("--------------------------------")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Only the exact text "bold" gives true; "underline" and any other value give false, so
     * underline does not change the output.
     */
    private fun getUnderLineBoldCommon(underLineBold: String): Boolean {
        var isbold = false
        if (underLineBold == "bold") {
            isbold = true
        } else {
            if (underLineBold == "underline") {
                isbold = false
            }
        }
        return isbold
    }

    /**
     * Maps size names to the widths that calculateNumberOfLinesForSize and formatTotal key on. Unknown or
     * empty names map to 30f.
     */
    private fun getSizeWidth(sizeForCompare: String): Float {
        // size3, size4 and size5 map to widths that match none of the 30f, 40f and 50f checks.
        // Items at those sizes therefore use the padded fallback layout, and formatTotal treats
        // them as 16 columns.
        return when (sizeForCompare) {
            "size1" -> {
                40f
            }
            "size2" -> {
                50f
            }
            "size3" -> {
                60f
            }
            "size4" -> {
                70f
            }
            "size5" -> {
                80f
            }
            else -> 30f
        }
    }

    private fun getSizeCommon(sizeForCompare: String): Triple<Byte, Byte, Byte> {
        // "size0" selects the first font triple. Every other name, including an empty one, selects
        // the second, so size1 to size5 all print with the same font settings.
        return if (sizeForCompare == "size0")
            Triple(24, 24, 0b00)
        else
            Triple(24, 24, 0b00110011)
    }

    /**
     * Prints the ticket header bold in the size1 font. Alignment 0 or 1 is used as given, and
     * every other value, negatives included, becomes 2. trimIndent strips the header's blank first
     * and last lines and its common indentation. Printer exceptions are printed and swallowed.
     */
    private fun printTextHeader(headerAlignment: Int, ticket_header: String) {
        var headerAligment = 0
        headerAligment = when (headerAlignment) {
            0 -> {
                0
            }
            1 -> {
                1
            }
            else -> {
                2
            }
        }

        try {
            val sizeCommon11 = getSizeCommon(
                "size1"
            )
            apiHelper.PrintSetAlign(headerAligment)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(
                sizeCommon11.first,
                sizeCommon11.second,
                sizeCommon11.third
            )
            apiHelper.PrintStr("$ticket_header".trimIndent())
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Same wrapping scheme as calculateNumberOfLines, but the line width depends on the font: 30f
     * gives 32 columns, 40f gives 16, and anything else (50f) gives 22. Like the other version,
     * it does not trimIndent the line when it wraps.
     */
    private fun calculateNumberOfLinesForSize(
        productName: String,
        price: String,
        size: Float,
        qty: String
    ): String {
        // Splits on single spaces without dropping trailing empty entries, and does not trim the
        // price, unlike calculateNumberOfLines.
        val productNameSplit =
            productName.split(" ")
        val finalPrice = "  $price"
        var secondLine = qty
        // Worked example at 40f, with qty " 1x " and the price "  3.50" as the items section
        // passes it. For "Garlic Bread", "Garlic" plus the price would reach 19 columns, so row
        // one is " 1x " padded until "    3.50" ends at column 16. Row two is four spaces, "
        // Garlic" and padding to 32, and row three is four spaces and " Bread".
        val lengthForSize =
            if (size == 30f) 32 else if (size == 40f) 16 else 22
        var multiplyLength = 1
        var index = 0
        for (s in productNameSplit) {
            index++
            Log.e(
                "finalPrice",
                "finalPrice " + finalPrice + "string to apend " + s.length + " lengthForSize " + lengthForSize
            )

            if (secondLine.length < multiplyLength * lengthForSize) {
                if ("$secondLine $s$finalPrice".length > multiplyLength * lengthForSize) {
                    var emptySpaceLength = multiplyLength * lengthForSize - secondLine.length
                    if (multiplyLength == 1) {
                        emptySpaceLength -= finalPrice.length
                        for (space in 0 until emptySpaceLength) {
                            secondLine += " "
                        }
                        secondLine += finalPrice
                    } else {
                        for (space in 0 until emptySpaceLength) {
                            secondLine += " "
                        }
                    }
                    multiplyLength++
                    for (j in qty.indices) {
                        secondLine += " "
                    }
                }
            } else {
                multiplyLength++
                for (j in qty.indices) {
                    secondLine += " "
                }
            }
            Log.e("secondLine", "secondLinesecondLine $secondLine")
            secondLine = "$secondLine $s"
            if (productNameSplit.size == index && multiplyLength == 1 && secondLine.length < multiplyLength * lengthForSize) {
                if (multiplyLength == 1) {
                    var emptySpaceLength = multiplyLength * lengthForSize - secondLine.length
                    emptySpaceLength -= finalPrice.length
                    for (space in 0 until emptySpaceLength) {
                        secondLine += " "
                    }
                    secondLine += finalPrice
                }
            }
        }
        return secondLine
    }


    /**
     * Returns the name padded to charactersInLine columns, then a space and the price, so
     * "Margherita" at 28 with "9.99" gives the name, 18 spaces, a space and 9.99. A longer name is
     * cut into chunks by getParts. Full-width chunks are written as they are with a newline, the
     * first of them followed by the price. A shorter final chunk gets a three-space indent and
     * padding, with no newline.
     */
    private fun getProductNameWithPad(
        productName: String,
        price: String,
        charactersInLine: Int
    ): String {
        var itemName = ""
        var partsSubString: List<String>
        var priceAdded = false
        if (productName.length > charactersInLine) {
            partsSubString = getParts(productName, charactersInLine)
            val sb = StringBuilder()
            for (part in partsSubString) {
                if (part.length >= charactersInLine) {
                    sb.append(part)
                    if (!priceAdded) {
                        sb.append(" ").append(price)
                        priceAdded = true
                    }
                    sb.append("\n")
                } else {
                    sb.append("   ").append(padRightSpaces(part, charactersInLine))
                }
            }
            itemName = sb.toString()
        } else {
            itemName =
                padRightSpaces(
                    productName,
                    charactersInLine
                ) + " " + price
        }


        return itemName
    }


    /**
     * With a non-empty block_name and isBlockName set, prints myApp.getBlockText(37, block_name)
     * bold in the size1 font. Otherwise it prints a plain dashed divider in the same font. Either
     * way, bold and font stay set for the next row. Printer exceptions are printed and swallowed.
     */
    private fun printBlockText(productDetail: OrderItem, isBlockName: Boolean) {
        try {


            if (!isNullOrEmpty(productDetail.block_name) && isBlockName) {
                apiHelper.PrintSetBold(1)
                val size =
                    getSizeCommon("size1")
                apiHelper.PrintSetFont(size.first, size.second, size.third)
                apiHelper.PrintStr(
                    myApp.getBlockText(
                        37,
                        toNonNullString(productDetail.block_name)
                    ).toString().trimIndent()
                )
            } else {
                apiHelper.PrintSetBold(0)
                val size =
                    getSizeCommon("size1")
                apiHelper.PrintSetFont(size.first, size.second, size.third)
                apiHelper.PrintStr("------------------------------------- ")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Right-aligns totalValue after titleOfTotal in a 32-column row when widthSize is 30f, and in
     * a 16-column row otherwise. "TOTAL" with "   12.50" gets 19 spaces at 32 columns and 3 at 16.
     * When title and value together exceed the width, the count is negative, the loop runs zero
     * times and the two are joined directly.
     */
    private fun formatTotal(widthSize: Float, titleOfTotal: String, totalValue: String): String {
        val lengthForSize =
            (if (widthSize == 30f) 32 else 16) - (titleOfTotal.length + totalValue.length)
        val finalTitle =
            StringBuilder(titleOfTotal)
        for (space in 0 until lengthForSize) {
            finalTitle.append(" ")
        }
        finalTitle.append(totalValue)

        return finalTitle.toString()
    }

    /**
     * Joins the customer's house_no and street with a space, or uses the street alone when
     * house_no is empty. It then appends the city, and appends the postcode only when a city is
     * present, so a postcode without a city is left out. customer is asserted non-null.
     */
    private fun formatAddress(orderDetail: Order): String {

        var fulladdress: String? = if (isNullOrEmpty(orderDetail.customer!!.house_no)) {
            orderDetail.customer!!.street.toString().trimIndent()
        } else {
            orderDetail.customer!!.house_no + " " + orderDetail.customer!!.street
        }

        if (!isNullOrEmpty(orderDetail.customer!!.city)) {
            fulladdress += " " + orderDetail.customer!!.city
            if (!isNullOrEmpty(orderDetail.customer!!.postcode)) {
                fulladdress += " " + orderDetail.customer!!.postcode
            }
        }

        return fulladdress.toString()
    }

    /**
     * Chooses among the unpaid, paid and partial titles in settingMap. A total_paid of exactly 0
     * means unpaid. Paid is chosen when the formatted total and paid amount match, or when the
     * formatted difference, parsed back, is at most 0.01; this includes overpayment, since a total
     * of 25 with 30 paid gives -5. A positive payment short by more than that is partial. A
     * negative total_paid outside that range returns an empty string.
     */
    private fun printPaymentStatus(
        isFromCustomPrint: Boolean,
        orderDetail: Order,
        settingMap: HashMap<String, String>
    ): String {
        var paymentStatus = ""
        if (orderDetail.total_paid == 0f) {
            // For custom prints the title is returned alone, uppercased with the default locale;
            // otherwise it is prefixed with "Payment Status: ". The not-null assertion throws when
            // the key is missing from settingMap.
            paymentStatus = if (isFromCustomPrint) {
                settingMap["unpaid_payment_title"]!!.uppercase(Locale.getDefault())
                    .toString().trimIndent()
            } else {
                ("Payment Status: " + settingMap["unpaid_payment_title"]).trimIndent()
            }
        } else if (MyApp.df.format(orderDetail.total) ==
            MyApp.df.format(orderDetail.total_paid) ||
            MyApp.df.format(orderDetail.total - orderDetail.total_paid)
                .toFloat() <= 0.01
        ) {

            paymentStatus = if (isFromCustomPrint) {
                settingMap["paid_payment_title"]!!.uppercase(Locale.getDefault())
                    .toString().trimIndent()
            } else {
                ("Payment Status: " + settingMap["paid_payment_title"]).trimIndent()
            }
        } else {
            if (orderDetail.total_paid > 0f) {
                paymentStatus = if (isFromCustomPrint) {
                    settingMap["partial_payment_title"]!!.uppercase(Locale.getDefault())
                        .toString().trimIndent()
                } else {
                    ("Payment Status: " + settingMap["partial_payment_title"]).trimIndent()
                }
            }
        }
        return paymentStatus
    }


}
