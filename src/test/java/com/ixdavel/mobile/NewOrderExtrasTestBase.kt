package com.ixdavel.mobile

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** What the customer, discount, split and send tests read and tap besides the new order helpers. */
abstract class NewOrderExtrasTestBase : NewOrderTestBase() {
    private fun rows(list: Int) = find<RecyclerView>(list).let { l -> (0 until l.adapter!!.itemCount).map { row(l, it) } }

    /** Taps the entry of a menu (options or checkout actions) with the given title; with ms 0 nothing posted runs yet. */
    fun tapMenu(list: Int, title: String, ms: Long = 1500) {
        rows(list).first { it.findViewById<TextView>(R.id.tvOptionMenu).text.toString().equals(title, true) }
            .let { it.findViewById<View>(R.id.clMain) ?: it.findViewById(R.id.clAction) }.performClick()
        if (ms > 0) pass(ms)
    }

    /** The rows of a charges list as "name amount". */
    fun charges(list: Int = R.id.rvCheckoutCharges) = rows(list).map { "${it.findViewById<TextView>(R.id.tvChargeName).text} ${it.findViewById<TextView>(R.id.tvChargeAmount).text}" }

    fun saved() = db.orderDao().view(screen.order!!._id)!!
}
