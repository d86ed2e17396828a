/*
 * Shows a mixed list of option rows in a RecyclerView. The runtime type of each element picks its
 * layout: CustomMenuItem elements get the plain option layout, and every other element is drawn as
 * a checkout action row. getItemViewType returns the layout resource id itself, so
 * onCreateViewHolder inflates the view type directly and onBindViewHolder branches on that same
 * id. Checkout rows share the selectedMethod state, which decides which row is drawn white with
 * black content while the others stay grey with white content. Taps on either row type go to the
 * optional listener with the bound position and element.
 */
package com.ixdavel.mobile.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdavel.mobile.R
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.CheckoutMenuItem
import com.ixdavel.mobile.model.CustomMenuItem
import com.ixdavel.mobile.utils.disableForOneSecond

import java.util.ArrayList

/**
 * Every element that is not a CustomMenuItem must be a CheckoutMenuItem, or the cast in
 * onBindViewHolder throws. A null listener makes taps do nothing beyond local state changes.
 */
class OrderOptionMenuAdapter(
    private val customMenuItems: ArrayList<Any>,
    private val itemClickListener: RecyclerViewItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is compared case-insensitively with CheckoutMenuItem.key. While it is null, every
     * checkout row is drawn in the unselected grey style.
     */
    var selectedMethod: String? = null


    /**
     * This redraws every row, because any checkout row's highlight may change when the key
     * changes.
     */
    fun changeSelectedMethod(selectedMethod: String) {
        this.selectedMethod = selectedMethod
        notifyDataSetChanged()
    }
    /**
     * viewType is a layout id here, so it is inflated as is. Any id other than item_options
     * produces a CheckoutOptionHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == R.layout.item_options) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            OptionViewHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            CheckoutOptionHolder(itemView)
        }
    }

    override fun onBindViewHolder(mainHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == R.layout.item_options) {
            val holder = mainHolder as OptionViewHolder
            val menuItem = customMenuItems[position] as CustomMenuItem
            holder.tvOptionMenu.text = menuItem.title
            // An icon value of 0 means no image, so the icon view is collapsed instead of showing
            // a stale image from a recycled holder.
            when {
                (menuItem).icon != 0 -> {
                    holder.ivOptionMenu.visibility = View.VISIBLE
                    holder.ivOptionMenu.setImageResource(menuItem.icon)
                }
                else -> {
                    holder.ivOptionMenu.visibility = View.GONE
                }
            }
            holder.ivOptionMenu.visibility = if (menuItem.icon != 0) View.VISIBLE else View.GONE
            // The listener captures the position at bind time, and that value is what gets
            // reported.
            holder.clMain.setOnClickListener {
                if (null != itemClickListener) itemClickListener.onItemClick(position, menuItem)
            }
        } else if (getItemViewType(position) == R.layout.item_checkout_action_menu) {
            val holder = mainHolder as CheckoutOptionHolder
            // For example, with key "CARD" and selectedMethod "card", the row takes the white
            // background with black icon tint and black text. Any other key gets grey with white
            // tint.
            val menuItem = customMenuItems[position] as CheckoutMenuItem
            holder.tvOptionMenu.text = menuItem.title
            val context=holder.itemView.context
            when {
                (menuItem).icon != 0 -> {
                    holder.ivOptionMenu.visibility = View.VISIBLE
                    holder.ivOptionMenu.setImageResource(menuItem.icon)

                }
                else -> {
                    holder.ivOptionMenu.visibility = View.GONE
                }
            }
            if(selectedMethod!=null) {
                if (selectedMethod.equals(menuItem.key, true)) {
                    holder.clMain.background = ContextCompat.getDrawable(context,R.drawable.rounded_corner_6_filled_white)
                    holder.ivOptionMenu.setColorFilter(ContextCompat.getColor(context,R.color.black))
                    holder.tvOptionMenu.setTextColor(ContextCompat.getColor(context,R.color.black))
                } else {
                    holder.clMain.background = ContextCompat.getDrawable(context,R.drawable.rounded_corner_6_filled_grey)
                    holder.ivOptionMenu.setColorFilter(ContextCompat.getColor(context,R.color.white))
                    holder.tvOptionMenu.setTextColor(ContextCompat.getColor(context,R.color.white))
                }
            }else{
                holder.clMain.background = ContextCompat.getDrawable(context,R.drawable.rounded_corner_6_filled_grey)
                holder.ivOptionMenu.setColorFilter(ContextCompat.getColor(context,R.color.white))
                holder.tvOptionMenu.setTextColor(ContextCompat.getColor(context,R.color.white))
            }
            holder.ivOptionMenu.visibility = if (menuItem.icon != 0) View.VISIBLE else View.GONE
            // A tap calls disableForOneSecond on the view, then records the key without calling
            // notifyDataSetChanged. The highlight therefore changes only when rows are rebound,
            // for example through changeSelectedMethod.
            holder.clMain.setOnClickListener {v->
                if(v!=null) {
                    disableForOneSecond(v)
                }
                selectedMethod=menuItem.key
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(position, menuItem)
                }
            }
        }
    }

    /**
     * Returning the layout id keeps the view type and the layout to inflate as one value.
     */
    override fun getItemViewType(position: Int): Int {
        val item = customMenuItems[position]
        return when (item) {
            is CustomMenuItem -> R.layout.item_options
            else -> R.layout.item_checkout_action_menu
        }
    }

    override fun getItemCount(): Int {
        // This logs the list size on every call.
        Log.e("Type_option", customMenuItems.size.toString() + "")
        return customMenuItems.size

    }


    class OptionViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val clMain: ConstraintLayout = mView.findViewById(R.id.clMain)
        val tvOptionMenu: TextView = mView.findViewById(R.id.tvOptionMenu)
        val ivOptionMenu: ImageView = mView.findViewById(R.id.ivOptionMenu)

    }

    class CheckoutOptionHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * The checkout layout names its root clAction, unlike clMain in the option layout.
         */
        val clMain: ConstraintLayout = mView.findViewById(R.id.clAction)
        val tvOptionMenu: TextView = mView.findViewById(R.id.tvOptionMenu)
        val ivOptionMenu: ImageView = mView.findViewById(R.id.ivOptionMenu)

    }

    class EmptyViewHolder(mView: View) : RecyclerView.ViewHolder(mView)

}
