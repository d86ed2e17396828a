/*
 * Shows a single-choice list of businesses, each with a name and a radio button. Selection is kept
 * as selectedBusinessId, and on bind each row is checked when its id equals that value, ignoring
 * case. Tapping a row stores its id, rebinds the whole list, checks the tapped radio right away
 * and reports the position and business to the listener. Any exception thrown while binding a row
 * is printed rather than thrown.
 */
package com.ixdavel.mobile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.utils.toNonNullString

class BusinessSelectionAdapter(
    private val businesses: ArrayList<Business>,
    private val recyclerviewItemClickListener: RecyclerViewItemClickListener
) : RecyclerView.Adapter<BusinessSelectionAdapter.ViewHolder>() {

    /**
     * Radio checked by the last tap, kept so that the next tap can uncheck it directly.
     */
    var checkedRadioButton: RadioButton? = null

    /**
     * Id of the selected business; it can be set from outside before binding and is replaced on
     * each row tap.
     */
    var selectedBusinessId: String = ""

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBusiness: TextView
        var rbBusiness: RadioButton

        init {
            tvBusiness = itemView.findViewById(R.id.tvBusiness)
            rbBusiness = itemView.findViewById(R.id.rbBusiness)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_business, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (selectedBusinessId != null) {
                // Case-insensitive comparison, so a stored "ABC" checks the row whose id is "abc".
                holder.rbBusiness.isChecked = selectedBusinessId.equals(businesses[position].id, ignoreCase = true)
            } else {
                holder.rbBusiness.isChecked = false
            }
            holder.tvBusiness.text = businesses[position].name
            holder.itemView.setOnClickListener {
                // Stored after conversion with toNonNullString so the later comparison works on a
                // String.
                selectedBusinessId = businesses[position].id.toNonNullString()
                // Rebinds every row so that each recomputes its checked state against the new id.
                notifyDataSetChanged()
                checkedRadioButton?.isChecked = false
                checkedRadioButton = holder.rbBusiness
                // Checked immediately so the tapped row shows as selected before the rebind runs.
                holder.rbBusiness.isChecked = true
                recyclerviewItemClickListener?.onItemClick(position, businesses[position])
            }
        } catch (e: Exception) {
            // A failure leaves this row partly bound and does not stop the list.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return businesses.size
    }
}
