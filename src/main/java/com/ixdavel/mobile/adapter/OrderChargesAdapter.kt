/*
 * Lists an order's extra charges, one row per OrderCharges showing its name and amount, from a
 * list fixed at construction. The adapter has no update method, so changes to the list need notify
 * calls from outside or a new adapter.
 */
package com.ixdavel.mobile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdavel.mobile.R
import com.ixdavel.mobile.model.OrderCharges
import com.ixdavel.mobile.utils.currencySymbol

import java.util.ArrayList

class OrderChargesAdapter(private val charges: ArrayList<OrderCharges>) :
    RecyclerView.Adapter<OrderChargesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_charges, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val charge = charges[position]
        holder.tvChargeName.text = charge.chargeName
        // The amount is appended to the shared currencySymbol without any number formatting, so an
        // amount of 5.5 appears as the symbol followed by 5.5.
        holder.tvChargeAmount.text = currencySymbol + charge.amount
    }

    override fun getItemCount(): Int {
        return charges.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChargeName: TextView = itemView.findViewById(R.id.tvChargeName)
        val tvChargeAmount: TextView = itemView.findViewById(R.id.tvChargeAmount)
    }
}
