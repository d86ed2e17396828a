/*
 * Turns card receipts, customer bills, kitchen tickets and a cash-drawer pulse into one ESC/POS
 * byte buffer per job, and hands that buffer to send, which each subclass implements for its own
 * transport. A job runs begin first, then style and text calls that append to the shared buffer,
 * then finish, which feeds, cuts and sends. openCashDrawer sends without the feed and cut. The big
 * flag mirrors the last size chosen, so row can wrap at 24 or 48 columns. printOrderEpos builds a
 * fixed section list and passes it to printSequence, which subclasses also call with layouts from
 * the print settings.
 */
package com.ixdavel.mobile.printer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.model.PrintStructure
import com.ixdavel.mobile.model.PrintStyle
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.CommonFunctions.formatUnknownDateTime
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.Validators.isNullOrEmpty
import com.ixdavel.mobile.utils.WAITING
import java.io.ByteArrayOutputStream
import java.util.Locale

/**
 * Card receipts, bills and kitchen tickets as ESC/POS commands (48 columns, 24 at double size); subclasses send them.
 */
abstract class EscPosPrinter(var activity: Activity?) {
    protected val myApp = MyApp.ourInstance
    /**
     * Read once at construction. When its value is "yes", the customer bill gets block dividers
     * between items of different blocks. Subclasses may replace it.
     */
    protected var blockBill: SiteSetting? = myApp.findSetting("print_block_bill")
    /**
     * Every command of the current job collects here. begin empties it, and finish copies it out
     * with toByteArray before send.
     */
    private val out = ByteArrayOutputStream()
    /**
     * Whether the last style chose double size. width depends on it, so wrapping matches the
     * printed character width.
     */
    private var big = false

    protected abstract fun send(bytes: ByteArray)

    /**
     * Writes each Int as one byte, since OutputStream.write keeps only the low eight bits.
     */
    private fun cmd(vararg bytes: Int) = bytes.forEach { out.write(it) }

    private fun begin() {
        out.reset()
        big = false
        // ESC @ resets the printer's modes, so a job never inherits alignment, bold or size from
        // the one before.
        cmd(0x1B, 0x40)
    }

    private fun finish() {
        // Feeds four lines, then GS V with mode 66 feeds and cuts the paper. The whole buffer then
        // goes to the subclass in one send.
        cmd(0x1B, 0x64, 4, 0x1D, 0x56, 66, 0)
        send(out.toByteArray())
    }

    private fun style(align: Int, bold: Boolean, big: Boolean) {
        this.big = big
        // ESC a sets the alignment (0 left, 1 centre, 2 right), ESC E turns bold on or off, and GS
        // ! 0x11 doubles width and height. That is why big halves the columns to 24.
        cmd(0x1B, 0x61, align, 0x1B, 0x45, if (bold) 1 else 0, 0x1D, 0x21, if (big) 0x11 else 0)
    }

    /**
     * A null style, or one with null fields, prints left aligned, regular and at normal size.
     */
    private fun style(s: PrintStyle?) = style(alignOf(s?.alignment), s?.style == "bold", isBig(s?.size))

    private fun alignOf(alignment: String?) = when (alignment) {
        "center" -> 1
        "right" -> 2
        else -> 0
    }

    /**
     * Only an empty size or "size0" keeps normal size. Any other value, such as "size1", prints
     * double size.
     */
    private fun isBig(size: String?) = !isNullOrEmpty(size) && size != "size0"

    private fun width() = if (big) 24 else 48

    private fun text(value: String?) {
        // String.toByteArray writes characters outside ISO-8859-1 as '?'. Each call ends with a
        // line feed.
        out.write(value.orEmpty().toByteArray(Charsets.ISO_8859_1))
        out.write(0x0A)
    }

    /**
     * Prints nothing and returns false for null or empty text, so callers can chain it with && and
     * learn whether a section printed.
     */
    private fun line(value: String?): Boolean = !isNullOrEmpty(value) && true.also { text(value) }

    private fun separator() {
        style(1, false, false)
        // Always 48 dashes at normal size, because the style call above drops any double size.
        text("-".repeat(48))
    }

    private fun bitmap(source: Bitmap) {
        // Wider images are scaled to 576 dots, keeping their ratio, so 1152x400 becomes 576x200.
        val bm = if (source.width > 576) {
            Bitmap.createScaledBitmap(source, 576, source.height * 576 / source.width, true)
        } else {
            source
        }
        // Bytes per raster row, rounded up: 576 dots give 72, and 100 dots give 13 with four
        // padding bits.
        val w = (bm.width + 7) / 8
        // GS v 0 raster header: mode 0, then the row width in bytes and the height in dots, each
        // as low byte then high byte.
        cmd(0x1D, 0x76, 0x30, 0, w and 0xFF, w shr 8, bm.height and 0xFF, bm.height shr 8)
        for (y in 0 until bm.height) {
            for (x in 0 until w) {
                var b = 0
                for (bit in 0 until 8) {
                    // Pixels past the image width in the last byte of a row count as white.
                    val c = if (x * 8 + bit < bm.width) bm.getPixel(x * 8 + bit, y) else 0
                    // A pixel prints black when it is mostly opaque and its red, green and blue
                    // sum is under 384, half of the 768 maximum. The first pixel of each group of
                    // eight sets the top bit.
                    if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                        b = b or (0x80 shr bit)
                    }
                }
                out.write(b)
            }
        }
    }

    /** Words of left wrap within the line, indented on the next lines; right ends the first line. */
    private fun row(left: String, right: String = ""): String {
        val lines = ArrayList<String>()
        var line = ""
        for (word in left.split(" ").filter { it.isNotEmpty() }) {
            // The first line keeps room for right plus one space. Later lines use the full width.
            val room = if (lines.isEmpty()) width() - right.length - 1 else width()
            // A word that would overflow starts a new line indented by three spaces. A single word
            // longer than the room still stays whole on its line.
            if (line.isNotBlank() && line.length + 1 + word.length > room) {
                lines.add(line)
                line = "   "
            }
            // An empty or indent-only line takes the word without a leading space, so a
            // continuation reads "   word".
            line = if (line.isBlank()) line + word else "$line $word"
        }
        lines.add(line)
        // Pads the first line so right ends at the last column. At width 48, row("2x Tea", "3.00")
        // gives "2x Tea", then 38 spaces, then "3.00".
        if (right.isNotEmpty()) lines[0] = lines[0].padEnd(width() - right.length) + right
        return lines.joinToString("\n")
    }

    /**
     * Drops the pound sign and appends the currency code, so "£12.50" prints as "12.50 GBP" and
     * null prints as " GBP".
     */
    private fun gbp(amount: String?) = amount.orEmpty().replace("£", "") + " GBP"

    fun openCashDrawer() {
        begin()
        // ESC p pulses drawer pin 0 with on and off times of 25 and 250. No feed or cut follows,
        // so no paper moves.
        cmd(0x1B, 0x70, 0, 25, 250)
        send(out.toByteArray())
    }

    fun printCardReaderReceipt(
        logo: Bitmap?,
        rePrintTitle: String?,
        title: String?,
        header: String?,
        header1: String?,
        headerAlignment: Int,
        actualAmount: String?,
        tipAmount: String?,
        grandTotal: String?,
        mainContent: String?,
        please: String?,
        finalDate: String?,
        footer: String?,
        footer1: String?,
        myPreferences: MyPreferences?
    ) {
        begin()
        // The logo is centred and printed before any text.
        if (logo != null) {
            style(1, false, false)
            bitmap(logo)
        }
        // Out-of-range alignments are clamped, so 5 becomes right and -1 becomes left.
        style(headerAlignment.coerceIn(0, 2), true, false)
        line(header)
        line(header1)
        style(1, true, true)
        line(rePrintTitle)
        line(title)
        separator()
        // The amount and tip lines appear only when a tip is given. The grand total always prints
        // in double size.
        if (!isNullOrEmpty(tipAmount)) {
            style(0, false, false)
            text(row("Amount", gbp(actualAmount)))
            text(row("Tip", gbp(tipAmount)))
        }
        style(1, true, true)
        text(gbp(grandTotal))
        style(0, false, false)
        line(mainContent)
        style(1, false, false)
        // Any non-empty please value prints the fixed two-line retention note. Its own text is not
        // printed.
        if (!isNullOrEmpty(please)) {
            text("Please Retain Receipt")
            text("For Your Record")
        }
        line(finalDate)
        separator()
        line(footer)
        line(footer1)
        finish()
    }

    fun printOrderEpos(
        logo: Bitmap?,
        title: String?,
        ticketHeader: String?,
        headerAlignment: Int,
        dateTimeMode: String?,
        printTotalInPrint: Boolean,
        order: Order,
        structure: PrintStructure,
        footerA: String?,
        footerB: String?,
        orderTypeHeading: String?,
        settingMap: HashMap<String, String>,
        kitchenCopy: Boolean,
        myPreferences: MyPreferences?,
        voucherPaymentDoneAmount: Float
    ) {
        // The kitchen ticket and the customer bill each get a fixed section order. printSequence
        // skips any section whose data is missing.
        val keys = if (kitchenCopy) {
            listOf(
                "header_order_type", "title", "order_no", "order_date", "order_time", "footer_table_number",
                "no_of_diners", "items_header", "items", "customer_detail"
            )
        } else {
            listOf(
                "logo", "ticket_header", "order_no", "order_date", "order_time", "order_type", "table_no",
                "no_of_diners", "serve_by", "items_header", "items", "subtotal", "discount", "gratuity",
                "service_charge", "delivery_charge", "grand_total", "due_amount", "payment_detail", "payment_status",
                "customer_detail", "footer"
            )
        }
        // Only the items section takes its style and size from structure. Prices show on the bill
        // only. The listed sections are followed by a separator when they print something.
        val styles = keys.map { key ->
            PrintStyle(
                key,
                if (key == "items") structure.items?.style else null,
                if (key == "items") structure.items?.size else null,
                if (key in listOf("logo", "ticket_header", "title", "header_order_type", "order_no", "footer")) {
                    "center"
                } else {
                    null
                },
                price = !kitchenCopy,
                separator = key in listOf("ticket_header", "order_time", "items", "grand_total", "payment_status"),
                all_separator = false,
                block_name = true
            )
        }
        printSequence(
            styles, logo, title, ticketHeader, headerAlignment, printTotalInPrint, order, structure, footerA, footerB,
            orderTypeHeading, settingMap, kitchenCopy, voucherPaymentDoneAmount
        )
    }

    /** Prints the sections in the order of styles, each keyed by its key (the custom layouts of the print settings). */
    protected fun printSequence(
        styles: List<PrintStyle>,
        logo: Bitmap?,
        title: String?,
        ticketHeader: String?,
        headerAlignment: Int,
        printTotalInPrint: Boolean,
        order: Order,
        structure: PrintStructure,
        footerA: String?,
        footerB: String?,
        orderTypeHeading: String?,
        settingMap: HashMap<String, String>,
        kitchenCopy: Boolean,
        voucherPaymentDoneAmount: Float
    ) {
        // A missing or non-numeric type id becomes 0, so none of the type-specific sections print.
        val type = order.order_type_id?.toIntOrNull() ?: 0
        // Timestamps containing Z are parsed with the Zulu format, and others with the plain one.
        // An empty value yields "", which the callers turn into null so the section is skipped.
        fun date(value: String?, format: String) = if (isNullOrEmpty(value)) {
            ""
        } else {
            formatUnknownDateTime(
                value,
                if (value!!.contains("Z")) PHP_DATE_TIME_FORMAT_ZULU else PHP_DATE_TIME_FORMAT,
                format
            )
        }
        // Prints a labelled amount only when it is above zero, and reports whether it printed.
        fun total(title: String, value: Float) = value > 0 && line(row(title, MyApp.df.format(value)))
        // Falls back to the local _id when the order has no display id.
        val orderNo = if (isNullOrEmpty(order.display_order_id)) order._id.toString() else order.display_order_id
        begin()
        for (s in styles) {
            // Each section first applies its own style, so sizes never leak from one section into
            // the next.
            style(s)
            val printed = when (s.key) {
                "no_of_diners" -> type == 1 && line(order.no_guest?.let { "No of Diner: $it" })
                "header_customer_name" -> {
                    (order.order_type_id == COLLECTION || order.order_type_id == WAITING) && line(order.customer_name)
                }
                "receipt_time" -> {
                    line(date(order.updated_at, "dd-MM-yyyy hh:mm a").ifEmpty { null }?.let { "Receipt Date :$it" })
                }
                "payment_detail_header" -> line("Payment Details:")
                "payment_detail" -> order.order_payments.orEmpty().onEach {
                    // Cash and voucher payments get their own names, and every other method takes
                    // the card label from settingMap. Each payment prints its amount on the right,
                    // and the section counts as printed when there is at least one payment.
                    val name = if (it.payment_method_name.equals("cash", true)) {
                        settingMap["cash_payment_type"] + " Payment"
                    } else if (it.payment_method_name.equals("Voucher", true)) {
                        "Paid Via Voucher"
                    } else {
                        settingMap["card_payment_type"] + " Payment"
                    }
                    text(row(name, MyApp.df.format(it.amount)))
                }.isNotEmpty()
                "payment_status" -> line(paymentStatus(order, settingMap))
                "logo" -> !kitchenCopy && logo != null && true.also { bitmap(logo!!) }
                "items" -> true.also { items(order, s, structure, kitchenCopy) }
                "title" -> kitchenCopy && line(title)
                "footer_order_number" -> kitchenCopy && line("Order No: $orderNo")
                "items_header" -> line("Qty Name")
                "order_date" -> line(date(order.created_at, "dd-MM-yyyy").ifEmpty { null }?.let { "Date :$it" })
                "order_time" -> line(date(order.created_at, "hh:mm a").ifEmpty { null }?.let { "Time :$it" })
                "order_type" -> type > 1 && line(order.order_type?.let { "Order Type: $it" })
                "header_order_type", "footer_order_type" -> {
                    // The heading prints only on the kitchen copy, upper-cased in the default
                    // locale.
                    kitchenCopy && line(orderTypeHeading?.uppercase(Locale.getDefault()))
                }
                "footer_table_number" -> kitchenCopy && line(order.table_number?.let { "Table No: $it" })
                "order_no" -> line(orderNo)
                "serve_by" -> line("Served By: " + myApp.myPreferences.loggedInUser?.username)
                "table_no" -> type == 1 && line("Table No: ${order.table_number}")
                "subtotal" -> printTotalInPrint && line(row("SUB TOTAL", MyApp.df.format(order.sub_total)))
                "gratuity" -> printTotalInPrint && total("GRATUITY", order.gratuity)
                "discount" -> printTotalInPrint && total("DISCOUNT", order.discount)
                "due_amount" -> printTotalInPrint && total("CHANGE", order.due_amount)
                "service_charge" -> printTotalInPrint && total("SERVICE CHARGE", order.service_charge)
                "delivery_charge" -> printTotalInPrint && total("DELIVERY CHARGE", order.delivery_charge)
                "grand_total" -> {
                    // Voucher payments already made are taken off the printed total, so a total of
                    // 30 with 10 paid by voucher prints TOTAL with 20.
                    printTotalInPrint && order.total > 0 &&
                        line(row("TOTAL", MyApp.df.format(order.total - voucherPaymentDoneAmount)))
                }
                "customer_detail" -> listOf(
                    line(order.customer_name),
                    type == 3 && line(order.customer?.let {
                        // listOf evaluates all three lines, so name, address and mobile each print
                        // when present, where || would stop at the first. The address prints only
                        // for type 3 orders and joins its non-null parts with spaces.
                        listOfNotNull(it.house_no, it.street, it.city, it.postcode).joinToString(" ")
                    }),
                    line(order.customer?.mobile)
                ).any { it }
                "ticket_header" -> !kitchenCopy && !isNullOrEmpty(ticketHeader) && true.also {
                    // The ticket header uses its own alignment and double bold, overriding the
                    // section style.
                    style(headerAlignment.coerceIn(0, 2), true, true)
                    text(ticketHeader)
                }
                "footer" -> listOf(line(footerA), line(footerB)).any { it }
                else -> false
            }
            // A section's separator prints only if the section printed something, so missing data
            // leaves no empty rule.
            if (printed && s.separator == true) separator()
        }
        style(0, false, false)
        // The order comment, when present, follows all sections with its own separator, whatever
        // the layout.
        if (line(order.comment?.let { "Comment: $it" })) separator()
        style(0, true, false)
        line(order.delivery_collection_time_slot?.let { "Requested Time $it" })
        // The payment-link QR image held by the app is printed on customer copies only.
        val qr = myApp.paymentLinkBitmap
        if (!kitchenCopy && qr != null) {
            style(1, false, false)
            bitmap(qr)
        }
        finish()
    }

    private fun items(order: Order, s: PrintStyle, structure: PrintStructure, kitchenCopy: Boolean) {
        val items = order.order_items.orEmpty()
        // For each item in order: an optional block divider, the quantity-name-price row, the
        // instruction, the addons, then the ingredients.
        items.forEachIndexed { i, item ->
            if (s.all_separator != true && i > 0 && !items[i - 1].block_id.equals(item.block_id, true) &&
                (kitchenCopy || blockBill?.value.equals("yes", true))
            ) {
                // A divider goes between neighbours whose block ids differ, ignoring case. It
                // appears only when items are not separated one by one, and only on kitchen copies
                // or when the block-bill setting is "yes".
                style(1, true, false)
                text(
                    if (s.block_name == true && !isNullOrEmpty(item.block_name)) {
                        // With block names on, the divider text comes from getBlockText at 48
                        // columns. Otherwise it is a plain rule.
                        myApp.getBlockText(48, item.block_name!!)
                    } else {
                        "-".repeat(48)
                    }
                )
            }
            // Items use the structure's alignment and bold, but the size of the section style
            // passed in.
            style(alignOf(structure.items?.alignment), structure.items?.style == "bold", isBig(s.size))
            val name = if (kitchenCopy && !isNullOrEmpty(item.product_short_name)) {
                item.product_short_name
            } else {
                item.product_name
            }
            // On a kitchen copy, a non-zero quantity sent to the kitchen replaces the ordered
            // quantity, just as a short name, when present, replaces the full name.
            val qty = if (kitchenCopy && item.sent_to_kitchen_quantity_for_local_use != 0) {
                item.sent_to_kitchen_quantity_for_local_use
            } else {
                item.quantity
            }
            text(row("${qty}x ${name.orEmpty()}", if (s.price == true) MyApp.df.format(item.total) else ""))
            if (!isNullOrEmpty(item.special_instruction)) text("   Instruction: ${item.special_instruction}")
            // Addon lines are never bold and take their size from the sub-addon style.
            style(alignOf(structure.items?.alignment), false, isBig(structure.items_subaddon?.size))
            if (structure.items_subaddon?.visibility == true && item.order_item_addons.orEmpty().isNotEmpty()) {
                text("Choose Your Base:")
            }
            for (addon in item.order_item_addons.orEmpty()) {
                // An addon that has rows of its own in the addon table is left out unless
                // getSubAddonStatus is true.
                if (!myApp.appDatabase.addonDao().list(addon.addon_id).isNullOrEmpty() && !myApp.getSubAddonStatus()) {
                    continue
                }
                // Addon prices show only on the bill, and only when both the unit price and the
                // total are positive.
                text(
                    row(
                        "  - ${addon.quantity}x ${addon.addon_name.orEmpty()}",
                        if (!kitchenCopy && addon.price > 0 && addon.total > 0) MyApp.df.format(addon.total) else ""
                    )
                )
            }
            for (ingredient in item.order_item_ingredients.orEmpty()) {
                // Ingredient lines read, for example, "   No Onion" or "   2 Extra Cheese".
                text(
                    "   " + (if (ingredient.without) "No " else "") +
                        (if (ingredient.with) "${ingredient.quantity} Extra " else "") +
                        ingredient.ingredient_name.orEmpty()
                )
            }
            // With all_separator set, a rule goes between items but not after the last one.
            if (s.all_separator == true && i < items.size - 1) separator()
        }
    }

    /**
     * Nothing paid gives the unpaid title. Otherwise a remainder of at most 0.01 counts as paid,
     * so a total of 25 with 24.995 paid is paid. Any other positive payment is partial. In any
     * remaining case, or when the title is missing from settingMap, the result is null and the
     * line is skipped.
     */
    private fun paymentStatus(order: Order, settingMap: HashMap<String, String>) = when {
        order.total_paid == 0f -> settingMap["unpaid_payment_title"]
        order.total - order.total_paid <= 0.01f -> settingMap["paid_payment_title"]
        order.total_paid > 0f -> settingMap["partial_payment_title"]
        else -> null
    }?.uppercase(Locale.getDefault())
}
