/*
 * Shows each OrderSplit as a radio-button chip in a RecyclerView and tracks one chosen split by
 * its _id. onBindViewHolder colours each chip from its payment status and the selection, and sets
 * its width from how many splits there are. A tap on a new chip stores that _id, redraws every row
 * and then tells the listener. The remove icon deletes the row from the constructor's list in
 * place. changeSelectedSplit clears both the stored _id and every split's selected flag, while
 * changeSelectedSpliTo0 resets only the _id, so after it the selected flags decide which chip is
 * white.
 */
package com.ixdavel.mobile.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.CommonFunctions

/**
 * Horizontal list of split groups. The row whose _id equals selectedSplitId shows as checked, and
 * the listener hears of picks.
 */
class SplitGroupAdapter(
    private var orderSplits: ArrayList<OrderSplit>,
    private var canRemoveItem: Boolean,
    private val recyclerviewItemClickListener: RecyclerViewItemClickListener?
) : RecyclerView.Adapter<SplitGroupAdapter.ViewHolder>() {

    /**
     * Zero means no id is stored; bind then falls back to each split's own selected flag for the
     * white colouring.
     */
    var selectedSplitId: Int = 0
    /**
     * The button view tapped last, unchecked before the next tap's button replaces it; the full
     * rebind that follows resets every row's check state anyway.
     */
    private var checkedRadio: RadioButton? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rbTitle: RadioButton = itemView.findViewById(R.id.rbTitle)
        val ivRemoveGroup: ImageView = itemView.findViewById(R.id.ivRemoveGroup)
    }

    fun changeSelectedSplit() {
        selectedSplitId = 0
        for (i in 0 until orderSplits.size) {
            orderSplits[i].selected = false
        }
        notifyDataSetChanged()
    }

    fun changeSelectedSpliTo0() {
        selectedSplitId = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_split_group, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {

        var split = orderSplits[position]
        holder.rbTitle.isChecked = selectedSplitId == split._id
        holder.rbTitle.text = split.group_name
       Log.e("orderPaymentStatus","orderPaymentStatus "+split.total +" paid_amount "+split.paid_amount+" "+split.group_name)
        // A status of 1 takes precedence, so that chip stays green even while it is the chosen
        // one.
        if (CommonFunctions.orderPaymentStatus(
                split.total,split.paid_amount
            ) == 1
        ) {
            holder.rbTitle.background = ContextCompat.getDrawable(holder.ivRemoveGroup.context, R.drawable.rounded_corner_6_filled_green)
            holder.rbTitle.setTextColor(
                ContextCompat.getColor(
                    holder.ivRemoveGroup.context,
                    R.color.white
                )
            )
        } else if((selectedSplitId != 0 && selectedSplitId==split._id) || (selectedSplitId == 0 && split.selected)){
            // Reached when the status is not 1 and the row is chosen: by _id when an id is stored,
            // otherwise by the split's selected flag.
            holder.rbTitle.background = ContextCompat.getDrawable(holder.ivRemoveGroup.context, R.drawable.rounded_corner_6_filled_white)
            holder.rbTitle.setTextColor(
                ContextCompat.getColor(
                    holder.ivRemoveGroup.context,
                    R.color.black
                )
            )
        }
        else{
            holder.rbTitle.background = ContextCompat.getDrawable(holder.ivRemoveGroup.context, R.drawable.rounded_corner_6_filled_grey)
            holder.rbTitle.setTextColor(
                ContextCompat.getColor(
                    holder.ivRemoveGroup.context,
                    R.color.white
                )
            )
        }
        holder.rbTitle.setOnClickListener {
            // A tap on the chip that is already chosen does nothing, so the listener hears only of
            // changes.
            if (selectedSplitId != split._id) {
                selectedSplitId = split._id
                checkedRadio?.isChecked = false


                checkedRadio = holder.rbTitle
                notifyDataSetChanged()

                // position is the value captured when this row was bound, not looked up at tap
                // time.
                recyclerviewItemClickListener?.onItemClick(position, split)
            }
        }
        // More chips make each one narrower: 5 or more get _45sdp, 4 get _55sdp, 3 get _75sdp, and
        // 0 to 2 get _85sdp.
        val additonalWidth = if (orderSplits.size >= 5) {
            holder.itemView.context.resources.getDimensionPixelSize(R.dimen._45sdp)
        } else  if (orderSplits.size == 4) {
            holder.itemView.context.resources.getDimensionPixelSize(R.dimen._55sdp)
        }
        else if(orderSplits.size == 3) {
            holder.itemView.context.resources.getDimensionPixelSize(R.dimen._75sdp)
        }

            else {
            holder.itemView.context.resources.getDimensionPixelSize(R.dimen._85sdp)
        }
        holder.rbTitle.setWidth(additonalWidth)

        // Rows 0 and 1 never show the remove icon, so the first two splits cannot be removed here.
        if (canRemoveItem && position > 1) {
            holder.ivRemoveGroup.visibility = View.VISIBLE
        } else {
            holder.ivRemoveGroup.visibility = View.GONE
        }
        // Removal changes the list passed to the constructor without copying it, and the listener
        // is not told.
        holder.ivRemoveGroup.setOnClickListener {
            // The full rebind afterwards gives every row a fresh position.
            orderSplits.removeAt(position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return orderSplits.size
    }

}
