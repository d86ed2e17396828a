/*
 * Lists order items as rows with the item name and quantity, and reports taps to a listener.
 * remainItemOnly is fixed at construction and gives every row either grey with white text or white
 * with black text. updateItems swaps in a new list and redraws all rows. Each bind also gathers
 * the item's addons, ingredient changes and special instruction into one multi-line text.
 */
package com.ixdavel.mobile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.Validators

class SplitOrderItemsAdapter(
    orderItems: List<OrderItem>,
    private var remainItemOnly: Boolean,
    private val itemClickListener: RecyclerViewItemClickListener
) : RecyclerView.Adapter<SplitOrderItemsAdapter.ViewHolder>() {

    /**
     * Starts as the list passed to the constructor, held by reference, and is replaced wholesale
     * by updateItems.
     */
    private var products: List<OrderItem> = orderItems

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvItemName: TextView = itemView.findViewById(R.id.tvSplitItemName)
        var tvPrice: TextView = itemView.findViewById(R.id.tvSplitItemPrice)
        var clSplitItem: ConstraintLayout = itemView.findViewById(R.id.clSplitItem)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_split_order_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    fun updateItems(products: List<OrderItem>) {
        this@SplitOrderItemsAdapter.products = ArrayList()
        this@SplitOrderItemsAdapter.products = products
        // The whole list may differ in size and order, so every row is rebound rather than only
        // changed ranges.
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderItem = products[position]

        holder.tvItemName.text = orderItem.product_name
        if(!remainItemOnly) {
            holder.clSplitItem.background = ContextCompat.getDrawable(holder.itemView.context,R.drawable.rounded_corner_4_filled_white)

            holder.tvItemName.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.black))
            holder.tvPrice.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.black))
        }
        else{
            holder.clSplitItem.background = ContextCompat.getDrawable(holder.itemView.context,R.drawable.rounded_corner_4_filled_grey)
            holder.tvItemName.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.white))
            holder.tvPrice.setTextColor(ContextCompat.getColor(holder.itemView.context,R.color.white))
        }
        // The price view shows the item's quantity, not a price.
        holder.tvPrice.text = orderItem.quantity.toString()

        // A newline goes in only before entries after the first, so the text has no leading or
        // trailing break. Example: addon Cheese, ingredient with=true, quantity 2, name Onion, and
        // instruction No salt give Cheese, then Add 2 Onion, then No salt, on three lines.
        val selectedProductAddons = StringBuilder()

        // A null or empty addon list adds nothing.
        if (orderItem.order_item_addons != null) {
            if (orderItem.order_item_addons!!.isNotEmpty()) {
                for (orderItemAddon in orderItem.order_item_addons!!) {
                    if (selectedProductAddons.isNotEmpty()) {
                        selectedProductAddons.append("\n")
                    }
                    selectedProductAddons.append(orderItemAddon.addon_name)
                }
            }
        }
        if (orderItem.order_item_ingredients != null) {
            if (orderItem.order_item_ingredients!!.isNotEmpty()) {
                for (orderItemIngredient in orderItem.order_item_ingredients!!) {
                    if (selectedProductAddons.isNotEmpty()) {
                        selectedProductAddons.append("\n")
                    }
                    // with and without are checked separately: both true gives "Add Remove " and
                    // neither gives just the quantity and name.
                    if (orderItemIngredient.with) {
                        selectedProductAddons.append("Add ")
                    }
                    if (orderItemIngredient.without) {
                        selectedProductAddons.append("Remove ")
                    }
                    selectedProductAddons.append(orderItemIngredient.quantity)
                        .append(" ")
                    selectedProductAddons.append(orderItemIngredient.ingredient_name)
                }
            }

        }
        // Skipped when Validators reports the instruction null or empty.
        if (!Validators.isNullOrEmpty(orderItem.special_instruction)) {
            if (selectedProductAddons.isNotEmpty()) {
                selectedProductAddons.append("\n")
            }
            selectedProductAddons.append(orderItem.special_instruction)
        }

        holder.itemView.setOnClickListener {
            // The position is the one captured at bind time and goes to the listener with the
            // item.
            itemClickListener.onItemClick(position, orderItem)
        }
    }
}
