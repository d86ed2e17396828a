/*
 * Declares the callbacks for a list row's tap and for its addon plus and minus buttons, each
 * passed the position and the item.
 */
package com.ixdavel.mobile.utils

interface RecyclerviewAddonItemClickListener {
    fun onItemClick(position: Int, item: Any?)
    fun onAddAddonClick(position: Int, item: Any?)
    fun onMinusAddonClick(position: Int, item: Any?)
}
