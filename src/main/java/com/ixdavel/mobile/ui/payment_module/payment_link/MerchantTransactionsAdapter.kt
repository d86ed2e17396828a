/*
 * Shows a mixed list of merchant card transactions, order transactions, payment links and section
 * headers in one RecyclerView, each kind with its own row layout and view holder. getItemViewType
 * returns the row's layout resource id as its view type. onCreateViewHolder inflates that id
 * directly and picks the holder from it. onBindViewHolder works out the type again, casts both the
 * holder and the item, and fills the row. The showCheck, canRefund and canReprint flags decide
 * which controls appear, and the three listeners get the bound position together with the item.
 */
package com.ixdavel.mobile.ui.payment_module.payment_link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.MerchantOrderTransaction
import com.ixdavel.mobile.model.Header
import com.ixdavel.mobile.model.MerchantTransaction
import com.ixdavel.mobile.model.PaymentLink
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener
import com.ixdavel.mobile.utils.Validators
import com.google.android.material.button.MaterialButton

/**
 * Adapter which takes care of the view holders for the transactions view
 */
class MerchantTransactionsAdapter(
        private var data: ArrayList<Any>,
        private var canRefund: Boolean,
        var clickListener: RecyclerviewItemClickListener?,
        var refundClickListener: RecyclerviewItemClickListener?,
        var printClickListener: RecyclerviewItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read on every bind and again inside the row click handler, so a row that was bound while
     * this was true ignores taps once it turns false.
     */
    var showCheck = false
    /**
     * Defaults to true and changes only through the secondary constructor, so the primary
     * constructor always shows the print button.
     */
    private var canReprint = true

    /**
     * Delegates to the primary constructor first, then overrides canReprint, because the primary
     * constructor has no parameter for it.
     */
    constructor(data: ArrayList<Any>,
                canRefund: Boolean,
                canReprint: Boolean,
                clickListener: RecyclerviewItemClickListener?,
                refundClickListener: RecyclerviewItemClickListener?,
                printClickListener: RecyclerviewItemClickListener?) : this(data, canRefund, clickListener, refundClickListener, printClickListener) {
        this.canReprint = canReprint
    }

    /**
     * Checks are tried in order and the item's runtime class picks the layout. An item of any
     * other class falls back to RecyclerView's default view type of 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (data[position] is MerchantTransaction) {
            return R.layout.item_merchant_transaction
        } else if (data[position] is PaymentLink) {
            return R.layout.item_transaction_paymentlink
        } else if (data[position] is Header) {
            return R.layout.item_header
        } else if (data[position] is MerchantOrderTransaction) {
            return R.layout.item_order_transaction
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is itself a layout id, so it is inflated as is. attachToRoot is false
        // because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_merchant_transaction -> {
                TransactionViewHolder(view)
            }
            R.layout.item_order_transaction -> {
                OrderTransactionViewHolder(view)
            }
            R.layout.item_transaction_paymentlink -> {
                PaymentLinksViewHolder(view)
            }
            else -> {
                // Catches every view type the branches above do not list, so it also receives
                // item_header rows.
                HeaderViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only NumberFormatException is caught. If one is thrown partway through, the row keeps
        // whatever was set before it.
        try {
            // The four checks below are separate ifs, but each position has exactly one view type,
            // so only one block runs per bind.
            if (getItemViewType(position) == R.layout.item_merchant_transaction) {
                val transactionHolder: TransactionViewHolder =
                        holder as TransactionViewHolder
                val transaction = data[position] as MerchantTransaction
                // The amount is divided by 100 before it goes through the shared df formatter and
                // gets the currency symbol. For example, 2500 is shown as the symbol followed by
                // df's formatting of 25.
                transactionHolder.tvAmount.text = MyApp.currencySymbol + MyApp.df.format(transaction.amount / 100)
                transactionHolder.tvType.text = transaction.service

                // transaction_date_time, parsed with PHP_DATE_TIME_FORMAT, is used when present.
                // Otherwise the created timestamp is used.
                if (!Validators.isNullOrEmpty(transaction.transaction_date_time)) {
                    transactionHolder.tvDate.text = CommonFunctions.formatUnknownDateTime(
                        transaction.transaction_date_time,
                        PHP_DATE_TIME_FORMAT,
                        "dd MMM, hh:mm a"
                    )
                } else {
                    // Appending "000" turns a seconds timestamp into milliseconds, e.g. 1700000000
                    // becomes 1700000000000. A null created value yields "null000", which throws a
                    // NumberFormatException caught here so the date is left empty.
                    transactionHolder.tvDate.text = try {
                        CommonFunctions.formatMiliToDesireFormat(
                            "${transaction.created}000".toLong(),
                            "dd MMM, hh:mm a"
                        )
                    } catch (e: NumberFormatException) {
                        ""
                    }
                }
                // A null reporting_category makes the safe call yield null, which is not true, so
                // the row shows the card brand and the add icon.
                if (transaction.reporting_category?.equals("refund", true) == true) {
                    transactionHolder.tvBrand.text = "Refund"
                    transactionHolder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_remove_24)
                } else {
                    transactionHolder.tvBrand.text = transaction.card_brand
                    transactionHolder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_add_24)
                }

                // In selection mode the item's own checked flag drives the radio button, so the
                // choice survives view recycling.
                if (showCheck) {
                    transactionHolder.rbChecked.visibility = View.VISIBLE
                    transactionHolder.rbChecked.isChecked = transaction.checked
                    transactionHolder.rbChecked.isEnabled = true
                    transactionHolder.llMain.setOnClickListener {
                        if (showCheck) {
                            // Toggles the flag on the model object in place, then mirrors it to
                            // the radio button before notifying the listener.
                            transaction.checked = !transaction.checked
                            transactionHolder.rbChecked.isChecked = transaction.checked
                            // position is captured when the row is bound, not read when it is
                            // clicked.
                            clickListener?.onItemClick(position, transaction)
                        }
                    }
                } else {
                    transactionHolder.rbChecked.visibility = View.GONE
                    transactionHolder.rbChecked.isEnabled = false
                }

                // Kotlin's nullable equals with ignoreCase returns false for a null category here,
                // so the refund button appears only for unrefunded charges when canRefund is set.
                if (canRefund && !transaction.refunded && transaction.reporting_category.equals("charge", true)) {
                    transactionHolder.btnRefund.visibility = View.VISIBLE
                } else {
                    transactionHolder.btnRefund.visibility = View.GONE
                }

                if (canReprint) {
                    transactionHolder.btnPrint.visibility = View.VISIBLE
                } else {
                    transactionHolder.btnPrint.visibility = View.GONE
                }

                // The listener is attached even when the button is hidden, and it passes the
                // MerchantTransaction to printClickListener.
                transactionHolder.btnPrint.setOnClickListener {
                    printClickListener?.onItemClick(position, transaction)
                }

                transactionHolder.btnRefund.setOnClickListener {
                    refundClickListener?.onItemClick(position, transaction)
                }
            }

            // Order rows reuse the transaction row's fields but read them from
            // MerchantOrderTransaction.
            if (getItemViewType(position) == R.layout.item_order_transaction) {
                val transactionHolder: OrderTransactionViewHolder =
                        holder as OrderTransactionViewHolder
                val transaction = data[position] as MerchantOrderTransaction
                transactionHolder.tvOrderId.text = "#ODR${transaction.order_id}"
                // Every order row shows "COD" as its payment method, whatever the order data
                // holds.
                transactionHolder.tvPaymentMethod.text = "COD"
                // When calculated_fees is present its total_fee is shown, or 0 if total_fee is
                // null. Only when calculated_fees is missing does grand_total appear.
                if(transaction.calculated_fees != null){
                    transactionHolder.tvAmount.text = MyApp.currencySymbol + MyApp.df.format(
                        transaction.calculated_fees?.total_fee ?: 0f)
                }else{
                    transactionHolder.tvAmount.text = MyApp.currencySymbol + MyApp.df.format(transaction.grand_total)
                }
                transactionHolder.tvType.text = transaction.order_status

                transactionHolder.tvBrand.text = transaction.order_type
                // order_date is parsed with a fixed "yyyy-MM-dd HH:mm:ss" pattern rather than the
                // PHP format constants.
                transactionHolder.tvDate.text = CommonFunctions.formatUnknownDateTime(
                        transaction.order_date,
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM, hh:mm a"
                )


                // Every order row gets the remove icon, unlike card transactions, whose icon
                // depends on the category.
                transactionHolder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_remove_24)


                // The selection handling matches the card transaction block, with the
                // MerchantOrderTransaction passed to clickListener.
                if (showCheck) {
                    transactionHolder.rbChecked.visibility = View.VISIBLE
                    transactionHolder.rbChecked.isChecked = transaction.checked
                    transactionHolder.rbChecked.isEnabled = true
                    transactionHolder.llMain.setOnClickListener {
                        if (showCheck) {
                            transaction.checked = !transaction.checked
                            transactionHolder.rbChecked.isChecked = transaction.checked
                            clickListener?.onItemClick(position, transaction)
                        }
                    }
                } else {
                    transactionHolder.rbChecked.visibility = View.GONE
                    transactionHolder.rbChecked.isEnabled = false
                }
            }
            if (getItemViewType(position) == R.layout.item_transaction_paymentlink) {
                val paymentLink = data[position] as PaymentLink
                val viewHolder = holder as PaymentLinksViewHolder
                viewHolder.tvAmount.text =
                    MyApp.currencySymbol + MyApp.df.format(paymentLink.amount)
                // created is parsed as PHP_DATE_TIME_FORMAT_ZULU. The output pattern has no comma,
                // unlike the other row kinds.
                viewHolder.tvDate.text = CommonFunctions.formatUnknownDateTime(
                    paymentLink.created,
                    PHP_DATE_TIME_FORMAT_ZULU, "dd MMM hh:mm a"
                )
                viewHolder.tvStatus.text = paymentLink.status
                viewHolder.tvPhone.text = paymentLink.phone
                // Resend is hidden first so a recycled holder never keeps it. Only the pending
                // branch shows it again.
                viewHolder.btnResend.visibility = View.GONE
                val activity = viewHolder.itemView.context
                // Status is compared ignoring case. "failed" gets a red remove icon, "pending" an
                // orange clock plus resend, and any other value a green done icon. Each branch
                // sets both the image and the tint so a recycled row is fully reset.
                if (paymentLink.status.equals("failed", true)) {
                    viewHolder.ivEntry.setImageResource(R.drawable.ic_baseline_entry_remove_24)
                    viewHolder.ivEntry.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.red
                        )
                    )
                } else if (paymentLink.status.equals("pending", true)) {
                    viewHolder.ivEntry.setImageResource(R.drawable.ic_baseline_access_time_24)
                    viewHolder.ivEntry.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.orders_card_bg_orange
                        )
                    )
                    viewHolder.btnResend.visibility = View.VISIBLE
                } else {
                    viewHolder.ivEntry.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.enable_color
                        )
                    )
                    viewHolder.ivEntry.setImageResource(R.drawable.ic_baseline_green_done_24)
                }
                viewHolder.btnResend.setOnClickListener {
                    // Resend goes through the general clickListener with the PaymentLink, so that
                    // listener must tell items apart by type, since transaction rows also call it.
                    clickListener?.onItemClick(position, paymentLink)
                }
            }
            if (getItemViewType(position) == R.layout.item_header) {
                val header = data[position] as Header
                val viewHolder = holder as HeaderViewHolder
                viewHolder.tvTitle.text = header.title
                // The total view is hidden when the header's total is null or empty, so a recycled
                // header never shows a stale total.
                if (!Validators.isNullOrEmpty(header.total)) {
                    viewHolder.tvTotal.text = header.total
                    viewHolder.tvTotal.visibility = View.VISIBLE
                } else {
                    viewHolder.tvTotal.visibility = View.GONE
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace() // handle NumberFormatException
        }
    }

    override fun getItemCount(): Int {
        // data is the list handed to the constructor, held by reference, so the caller must notify
        // the adapter after changing it.
        return data.size
    }


    //transaction viewHolder for displaying the transaction object
    protected class TransactionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per inflated row. A missing id would return null from
         * findViewById, which fails when it is assigned to these non-null properties.
         */
        var btnRefund: MaterialButton = itemView.findViewById(R.id.btnRefund)
        var btnPrint: MaterialButton = itemView.findViewById(R.id.btnPrint)
        var tvBrand: TextView = itemView.findViewById(R.id.tvBrand)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvType: TextView = itemView.findViewById(R.id.tvType)
        var ivEntry: ImageView = itemView.findViewById(R.id.ivEntry)
        var llMain: LinearLayout = itemView.findViewById(R.id.llMainLayout)
        var rbChecked: RadioButton = itemView.findViewById(R.id.rbChecked)
    }

    //transaction viewHolder for displaying the order transaction object
    protected class OrderTransactionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The same lookups as TransactionViewHolder without the refund and print buttons, plus the
         * order id and payment method fields, all read from the shared llMainLayout-based row ids.
         */
        var tvBrand: TextView = itemView.findViewById(R.id.tvBrand)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvOrderId: TextView = itemView.findViewById(R.id.tvOrderId)
        var tvPaymentMethod: TextView = itemView.findViewById(R.id.tvPaymentMethod)
        var tvType: TextView = itemView.findViewById(R.id.tvType)
        var ivEntry: ImageView = itemView.findViewById(R.id.ivEntry)
        var llMain: LinearLayout = itemView.findViewById(R.id.llMainLayout)
        var rbChecked: RadioButton = itemView.findViewById(R.id.rbChecked)
    }


    /**
     * Holds the views of a payment link row, with btnResend shown only for pending links and
     * tvStatus showing the raw status string.
     */
    private class PaymentLinksViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val ivEntry: ImageView = itemView.findViewById(R.id.ivEntry)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        val llMain: LinearLayout = itemView.findViewById(R.id.llMainLayout)
        val btnResend: MaterialButton = itemView.findViewById(R.id.btnResend)
        val tvPhone: TextView = itemView.findViewById(R.id.tvPhone)
    }

    /**
     * Holds a section header's title and an optional total, which the bind step hides when the
     * total is empty.
     */
    private class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitleMain)
        val tvTotal: TextView = itemView.findViewById(R.id.tvTotal)

    }
}
