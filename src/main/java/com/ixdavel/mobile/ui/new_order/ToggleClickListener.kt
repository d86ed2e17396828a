/*
 * Forwards each click to NewOrder.handleToggleClick with four layouts, three labels, two icons and
 * a shared Ref.BooleanRef. Because expanded is a reference cell rather than a plain Boolean, any
 * change the handler makes to expanded.element persists across clicks. That change is also visible
 * to every other holder of the same Ref.
 */
package com.ixdavel.mobile.ui.new_order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class ToggleClickListener(
    val firstLayout: ConstraintLayout,
    val order: NewOrder,
    val firstLabel: TextView,
    val firstIcon: ImageView,
    val secondLayout: ConstraintLayout,
    val secondIcon: ImageView,
    val secondLabel: TextView,
    val thirdLayout: ConstraintLayout,
    val fourthLayout: ConstraintLayout,
    val thirdLabel: TextView,
    val expanded: Ref.BooleanRef
) : View.OnClickListener {
    override fun onClick(view: View?) {
        order.handleToggleClick(
            firstLayout,
            firstLabel,
            firstIcon,
            secondLayout,
            secondIcon,
            secondLabel,
            thirdLayout,
            fourthLayout,
            thirdLabel,
            expanded,
            view
        )
    }
}
