/*
 * Lists users by username, each with a badge holding the username's first character, and tints the
 * row whose username equals selectedUsername lavender while all others are dark gray. A click is
 * accepted only if more than MIN_CLICK_INTERVAL ms have passed since the last accepted click; it
 * records the username, rebinds every row and then passes the position and user to the
 * RecyclerViewItemClickListener. notifyList replaces the list and rebinds.
 */
package com.ixdavel.mobile.adapter

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.utils.toNonNullString

class UserListAdapter(
    private var userList: List<User>,
    private val recyclerviewItemClickListener: RecyclerViewItemClickListener,
) :
    RecyclerView.Adapter<UserListAdapter.ViewHolder>() {

    /**
     * Shared by all rows, so the debounce spans the whole list, not each row; it holds
     * SystemClock.elapsedRealtime milliseconds.
     */
    var lastClickTime: Long = 0
    val MIN_CLICK_INTERVAL: Long = 1000
    /**
     * Empty means nothing selected. Matching is by username, so two users with the same name are
     * both highlighted.
     */
    var selectedUsername: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_list, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while binding is only printed, leaving the row partly bound.
        try {
            holder.tvRestaurant.text = userList[position].username

            // Guards substring, which would throw on an empty name; "ann" gives "a".
            if (userList[position].username.toNonNullString() != "") {
                holder.tvUser.text = userList[position].username.toNonNullString().substring(0, 1)
            } else {
                holder.tvUser.text = ""
            }

            if (selectedUsername.toNonNullString() != "") {
                if (selectedUsername == userList[position].username) {
                    holder.clUserList.backgroundTintList =
                        ContextCompat.getColorStateList(
                            holder.clUserList.context,
                            R.color.lavender
                        )

                } else {
                    holder.clUserList.backgroundTintList =
                        ContextCompat.getColorStateList(
                            holder.clUserList.context,
                            R.color.dark_gray
                        )
                }
            } else {
                holder.clUserList.backgroundTintList =
                    ContextCompat.getColorStateList(holder.clUserList.context, R.color.dark_gray)
            }


            // Ignore clicks that come within MIN_CLICK_INTERVAL of the previous one
            holder.itemView.setOnClickListener {
                val currentTime: Long = SystemClock.elapsedRealtime()
                // Strictly greater: with the last accepted click at 5000, a click at 5800 (800) or
                // 6000 (1000) is ignored, while one at 6100 (1100) is accepted.
                if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
                    lastClickTime = currentTime
                    // Set before rebinding so the new row is already highlighted when the listener
                    // runs.
                    selectedUsername = userList[position].username.toNonNullString()
                    notifyDataSetChanged()
                    // position is the value captured at bind time; notifyDataSetChanged rebinds,
                    // which refreshes it for later clicks.
                    recyclerviewItemClickListener.onItemClick(position, userList[position])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * Swaps the reference and rebinds; selectedUsername is kept, so a matching user in the new
     * list stays highlighted.
     */
    fun notifyList(userList: ArrayList<User>) {
        this.userList = userList
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clUserList: ConstraintLayout
        var tvUser: TextView
        var tvRestaurant: TextView

        init {
            clUserList = itemView.findViewById(R.id.clUserList)
            tvUser = itemView.findViewById(R.id.tvUser)
            tvRestaurant = itemView.findViewById(R.id.tvRestaurant)
        }
    }
}
