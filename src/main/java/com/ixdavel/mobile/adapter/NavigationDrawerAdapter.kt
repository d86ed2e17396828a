/*
 * Binds each user to a drawer row, keeps the last tapped username so its row gets a grey
 * background, and ties the usb row's switch to the stored usb flag in MyPreferences. A tap stores
 * the username, calls the listener and redraws every row so the highlight moves.
 */
package com.ixdavel.mobile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.Validators

/**
 * Lists users in the drawer, highlights the last one tapped and shows the usb reader switch on the
 * "usb" row.
 */
class NavigationDrawerAdapter(
    private val users: ArrayList<User>,
    private val itemClickListener: RecyclerViewItemClickListener?
) :
    RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder>() {
    /**
     * Empty until the first tap, so no row starts highlighted. It is compared ignoring case.
     */
    private var selectedUsername: String = ""

    private var myPreferences: MyPreferences = MyApp.ourInstance.myPreferences

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSideDashboard: TextView = itemView.findViewById(R.id.tvSideDashboard)
        val constMain: ConstraintLayout = itemView.findViewById(R.id.constMain)
        val switchCallerId: SwitchCompat = itemView.findViewById(R.id.switchCallerId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dashboard_drawer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = users[position]
        holder.tvSideDashboard.text = item.username

        // Only the row of type "usb" (any case) shows the switch, set from the stored usb reader
        // status.
        if (!Validators.isNullOrEmpty(item.type) && item.type.equals("usb", true)) {
            holder.switchCallerId.visibility = View.VISIBLE
            holder.switchCallerId.isChecked= myPreferences.isUbEnableStatus
        } else {
            holder.switchCallerId.visibility = View.GONE
        }

        // Every toggle is saved straight to preferences, whether it comes from the user or from
        // the row tap below.
        holder.switchCallerId.setOnCheckedChangeListener { buttonView, isChecked ->
            myPreferences.saveIsUsb(isChecked)
        }
        holder.itemView.setOnClickListener {

            // Tapping the usb row flips its switch, and the listener above saves the new state.
            if (item.type.equals("usb", true)) {
                holder.switchCallerId.isChecked = !holder.switchCallerId.isChecked
            }
            // With no listener, a tap neither records the selection nor redraws, so the highlight
            // stays where it was. A null username throws here.
            itemClickListener?.let { clickListener ->
                selectedUsername = item.username!!
                clickListener.onItemClick(position, item)
                notifyDataSetChanged()
            }
        }
        val context = holder.itemView.context
        // Rows are recycled, so the background is cleared explicitly on any row that is not the
        // selected one.
        if (selectedUsername.equals(item.username, ignoreCase = true)) {
            holder.constMain.background = ContextCompat.getDrawable(context,R.drawable.rounded_corner_4_filled_grey)
        } else {
            holder.constMain.setBackgroundResource(0)
        }
    }

    override fun getItemCount() = users.size
}
