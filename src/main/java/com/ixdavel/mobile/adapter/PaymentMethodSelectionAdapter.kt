/*
 * Shows payment method rows in a RecyclerView using one layout, and styles each PaymentMethod
 * element by the selectedMethod id kept in the adapter. When nothing is selected yet, binding
 * position 0 makes that row's id the default selection. The id "cc" has its own credit card icons
 * and styling rules. Ids "1" and "3" get fixed icons, and other ids keep the layout's image with a
 * tint. A tap stores the row's id, redraws every row and then reports the bound position and
 * PaymentMethod to the optional listener.
 */
package com.ixdavel.mobile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener

import java.util.ArrayList

class PaymentMethodSelectionAdapter(
    private val customMenuItems: ArrayList<Any>,
    private val itemClickListener: RecyclerViewItemClickListener?
) : RecyclerView.Adapter<PaymentMethodSelectionAdapter.ViewHolder>() {
    /**
     * This holds a PaymentMethod id. It is compared with ids case-insensitively, except the item
     * side of the "cc" checks, which must match exactly.
     */
    var selectedMethod: String? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order_payment_method_selection, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Elements that are not PaymentMethod are left exactly as the inflated or recycled view
        // shows them.
        if (customMenuItems[position] is PaymentMethod) {
            val paymentMethod = customMenuItems[position] as PaymentMethod
            val context = holder.itemView.context
            // Because this runs before the styling below, row 0 is drawn as selected on its first
            // bind.
            if(position==0 && selectedMethod==null){
                selectedMethod=paymentMethod.id
            }
            if (selectedMethod != null) {

                // This item or the selected method is CC
                if (paymentMethod.id == "cc" || selectedMethod.equals("cc", true)) {

                    // This item is CC and CC is selected
                    if (paymentMethod.id == "cc" && selectedMethod.equals(
                            "cc",
                            true
                        )
                    ) { // Normal Selected View
                        // Both the item and the selection are "cc", so the row gets the filled
                        // white background and the untinted selected card icon.
                        holder.cvMain.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.rounded_corner_6_filled_white
                        )
                        holder.ivMenu.colorFilter = null
                        holder.ivMenu.setImageResource(R.drawable.ic_credit_card_selected)
                    } else { // Only one of item and selection is CC
                        // Exactly one side is "cc". For example, with "cc" selected, a row with id
                        // "2" gets an outlined background, a white tint and the plain card image.
                        holder.cvMain.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.rounded_corner_6_outlined_white
                        )
                        if (paymentMethod.id == "cc") {
                            holder.ivMenu.colorFilter = null
                        } else {
                            holder.ivMenu.setColorFilter(
                                ContextCompat.getColor(context, R.color.white))
                        }
                        holder.ivMenu.setImageResource(R.drawable.ic_credit_card)
                    }
                } else { // Neither this item nor the selected method is CC
                    // This branch sets only the background and tint. The image stays as the layout
                    // or an earlier binding left it, unless ids "1" or "3" replace it below.
                    if (selectedMethod.equals(paymentMethod.id, true)) {  // Normal Selected View
                        holder.cvMain.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.rounded_corner_6_filled_white
                        )
                        holder.ivMenu.setColorFilter(ContextCompat.getColor(context, R.color.black))

                    } else { // NOT Selected
                        holder.cvMain.background = ContextCompat.getDrawable(
                            context, R.drawable.rounded_corner_6_outlined_white
                        )
                        holder.ivMenu.setColorFilter(
                            ContextCompat.getColor(context, R.color.white))


                    }
                }
            } else { // Selected method is null
                // This runs only while nothing is selected. The "cc" row gets an untinted card
                // image, but its background is not set here.
                if (paymentMethod.id == "cc") {
                    holder.ivMenu.colorFilter = null
                    holder.ivMenu.setImageResource(R.drawable.ic_credit_card)
                } else {
                    holder.cvMain.background = ContextCompat.getDrawable(
                        context, R.drawable.rounded_corner_6_outlined_white
                    )
                    holder.ivMenu.setColorFilter(
                        ContextCompat.getColor(context, R.color.white))


                }
            }
            holder.tvMenu.text = paymentMethod.name
            // These assignments run after every branch above, so they replace the image but keep
            // whatever tint was applied. For example, id "1" with "cc" selected ends up
            // white-tinted icon_currency on an outlined background.
            if (paymentMethod.id.equals("1", true)) {
                holder.ivMenu.setImageResource(R.drawable.icon_currency)
            } else if (paymentMethod.id == "3") {
                holder.ivMenu.setImageResource(R.drawable.icon_smslink)
            }

            // The selection is stored and all rows are redrawn before the listener is told, so the
            // listener sees the new selectedMethod.
            holder.cvMain.setOnClickListener { v ->
                selectedMethod=paymentMethod.id
                notifyDataSetChanged()
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position, paymentMethod)
                }

            }
        }
    }

    override fun getItemCount(): Int {
        return customMenuItems.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fields keep the names cvMain, ivMenu and tvMenu, while the layout ids are clPaymentItem,
         * ivPaymentImg and tvPaymentName.
         */
        var cvMain: ConstraintLayout = itemView.findViewById(R.id.clPaymentItem)
        var ivMenu: ImageView = itemView.findViewById(R.id.ivPaymentImg)
        var tvMenu: TextView = itemView.findViewById(R.id.tvPaymentName)

    }
}
