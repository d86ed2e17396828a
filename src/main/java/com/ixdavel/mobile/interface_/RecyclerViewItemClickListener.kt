/*
 * Single-method click callback for list rows, so a Kotlin lambda can be passed.
 */
package com.ixdavel.mobile.interface_

fun interface RecyclerViewItemClickListener {
    fun onItemClick(position: Int, extra: Any?)
}
