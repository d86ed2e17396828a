/*
 * Shows a list of orders as tappable cards in a RecyclerView, handing the tapped Order back
 * through the onItemClicked callback. Each bind first tints the card from the order's type text.
 * Then, only when that text is non-empty, it picks the icon, the labels and which text views show
 * from the order's type id. Calling updateList swaps in a new list and redraws every row.
 */
package com.ixdavel.mobile.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.DELIVERY
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.toNonNullString

import java.util.ArrayList

/**
 * onItemClicked is a var, and each click reads it at the moment of the tap, so assigning a new
 * handler affects rows that are already bound.
 */
class OrderAdapter(private val activity: Activity, referredLists: ArrayList<Order>, var onItemClicked: (item: Order) -> Unit) :
    RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    /**
     * Holds the passed list itself, not a copy, so rows only reflect changes to it after a notify
     * call such as the one in updateList.
     */
    private var orderList: ArrayList<Order> = referredLists

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row rebinds; no
     * per-item diff is computed.
     */
    fun updateList(orderList: ArrayList<Order>) {
        this.orderList = orderList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_orders, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val orders = orderList[position]

        Log.e("onBindViewHolder ", "orderList ${orders.order_type}")

        // The listener captures this position's order and is reset on every bind, so a recycled
        // row never reports the order it showed before.
        holder.itemView.setOnClickListener {
            onItemClicked(orders)
        }

        when {
            // The tint comes from the order_type text, compared case-insensitively: "Delivery"
            // gives mustard yellow, "takeaway" or "collection" peach, and "dine in" lavender. Any
            // other text sets no color here.
            orders.order_type.equals("delivery", ignoreCase = true) ->
                { holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.mustered_yellow)) }
            orders.order_type.equals("takeaway", ignoreCase = true) ||
                    orders.order_type.equals("collection", ignoreCase = true) -> {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.peach))
            }
            orders.order_type.equals("dine in", ignoreCase = true) -> {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.lavender))
            }
        }

        // The layout below keys off order_type_id, not the text, but runs only when order_type is
        // non-empty after toNonNullString. Otherwise the text views and image are left as they
        // were.
        if (orders.order_type.toNonNullString().isNotEmpty()) {
            val context = holder.cardView.context
            when (orders.order_type_id) {
                // Dine-in rows show the table number as the name and the order status in tvType,
                // and hide tvTakeawayType.
                DINE_IN -> {
                    holder.image.setImageResource(R.drawable.dinein_icon)
                    holder.tvName.visibility = View.VISIBLE
                    holder.tvTakeawayType.visibility = View.GONE
                    holder.tvType.visibility = View.VISIBLE
                    holder.tvName.text = orders.table_number
                    holder.tvType.text = orders.order_status
                    holder.tvNumber.text = context.getString(R.string.dine_in)
                }
                // Collection rows show the customer name, and they put a takeaway label in
                // tvTakeawayType in place of tvType.
                COLLECTION -> {
                    holder.tvName.visibility = View.VISIBLE
                    holder.tvName.text = orders.customer_name
                    holder.tvTakeawayType.text = context.getString(R.string.takeaway)
                    holder.tvType.visibility = View.GONE
                    holder.tvTakeawayType.visibility = View.VISIBLE
                    // The label uses id, falling back to _id when id converts to an empty string;
                    // for example, an empty id with _id 42 gives "Order 42".
                    if (orders.id.toNonNullString().isEmpty())
                        holder.tvNumber.text = "Order ${orders._id}"
                    else
                        holder.tvNumber.text = "Order ${orders.id}"
                    holder.image.setImageResource(R.drawable.takeaway_icon)
                }
                DELIVERY -> {
                    holder.tvType.text = context.getString(R.string.delivery)
                    if (orders.id.toNonNullString().isEmpty())
                        holder.tvNumber.text = "Order ${orders._id}"
                    else
                        holder.tvNumber.text = "Order ${orders.id}"
                    holder.tvTakeawayType.visibility = View.GONE
                    holder.tvType.visibility = View.VISIBLE
                    // Delivery rows hide tvName when there is no customer name, so no blank name
                    // line is shown.
                    if (orders.customer_name.toNonNullString().isEmpty())
                        holder.tvName.visibility = View.GONE
                    else {
                        holder.tvName.visibility = View.VISIBLE
                        holder.tvName.text = orders.customer_name
                    }
                    holder.image.setImageResource(R.drawable.scooter)
                }
                else -> {
                    // Any other type id is shown as waiting, with the same number and name rules
                    // as delivery but with the takeaway icon.
                    holder.tvType.text = context.getString(R.string.waiting)
                    if (orders.id.toNonNullString().isEmpty())
                        holder.tvNumber.text = "Order ${orders._id}"
                    else
                        holder.tvNumber.text = "Order ${orders.id}"
                    holder.tvTakeawayType.visibility = View.GONE
                    holder.tvType.visibility = View.VISIBLE
                    if (orders.customer_name.toNonNullString().isEmpty())
                        holder.tvName.visibility = View.GONE
                    else {
                        holder.tvName.visibility = View.VISIBLE
                        holder.tvName.text = orders.customer_name
                    }
                    holder.image.setImageResource(R.drawable.takeaway_icon)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    /**
     * Looks up the row's views once per inflated view, so binding a recycled row does not search
     * the view tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvType: TextView = itemView.findViewById(R.id.tvOrdeType)
        val tvTakeawayType: TextView = itemView.findViewById(R.id.tvTakeawayType)
        val tvNumber: TextView = itemView.findViewById(R.id.tvNumber)
        val image: ImageView = itemView.findViewById(R.id.image)
        val cardView: CardView = itemView.findViewById(R.id.cardView)
    }
}
