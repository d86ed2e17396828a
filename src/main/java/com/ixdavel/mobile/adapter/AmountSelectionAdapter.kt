/*
 * Renders a keypad as a RecyclerView grid from a list of NumpadModel entries, where each cell
 * shows one of three containers: a blank cell, a delete cell, or a card showing the entry's
 * number. onCreateViewHolder inflates the shared row layout, and onBindViewHolder chooses the
 * visible container from the entry's flags. Binding also routes taps on any container to
 * onItemClicked with the entry and its position. The list is read-only here, so the item count is
 * simply its size.
 */
package com.ixdavel.mobile.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.model.NumpadModel

class AmountSelectionAdapter(
    context: Context?,
    val amountSelectionList: List<NumpadModel>,
    var screenHeight: Int = 0,
    var onItemClicked: (amountSelection: NumpadModel, index: Int) -> Unit,
) : RecyclerView.Adapter<AmountSelectionAdapter.ViewHolder>() {

    /**
     * Created once from the constructor context and reused for every row inflation.
     */
    private val mInflater: LayoutInflater

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val view = mInflater.inflate(R.layout.raw_amount_selection, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        // isBlankNumber is tested before isDelete, so an entry with both flags set renders as the
        // blank cell.
        if (amountSelectionList[position].isBlankNumber) {
            holder.constDouble00.visibility = View.VISIBLE
            holder.constDelete.visibility = View.GONE
            holder.cardNumber.visibility = View.GONE
            // Only the blank branch writes the double-zero label, and it clears it.
            holder.txtDoubleZero.text = ""
        } else if (amountSelectionList[position].isDelete) {
            holder.constDouble00.visibility = View.GONE
            holder.constDelete.visibility = View.VISIBLE
            holder.cardNumber.visibility = View.GONE
        } else {
            // Number cells show the entry's number via toString and hide the other two containers.
            holder.txtCard.text =
                amountSelectionList[position].number.toString()
            holder.constDouble00.visibility = View.GONE
            holder.constDelete.visibility = View.GONE
            holder.cardNumber.visibility = View.VISIBLE
        }

        // All three containers get the same callback and only the visible one can receive taps;
        // the item and index come from the position captured when this row was bound.
        holder.cardNumber.setOnClickListener {
            onItemClicked.invoke(amountSelectionList[position], position)
        }
        holder.constDouble00.setOnClickListener {
            onItemClicked.invoke(amountSelectionList[position], position)
        }
        holder.constDelete.setOnClickListener {
            onItemClicked.invoke(amountSelectionList[position], position)
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return amountSelectionList.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Child views are looked up once per holder and reused on each rebind.
         */
        var constDouble00: ConstraintLayout = itemView.findViewById(R.id.const_double_00)
        var constDelete: ConstraintLayout = itemView.findViewById(R.id.const_delete)
        var cardNumber: CardView = itemView.findViewById(R.id.card_number)
        var txtDoubleZero: TextView = itemView.findViewById(R.id.txt_double_zero)
        var txtCard: TextView = itemView.findViewById(R.id.txt_card)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
        }
    }
}
