/*
 * A single-method callback for a list row tap, passed the position and the item; it can be given
 * as a lambda.
 */
package com.ixdavel.mobile.utils

fun interface RecyclerviewItemClickListener {
    fun onItemClick(position: Int, data: Any?)
}
