/*
 * A row-click callback that also passes an action string along with the position and the item.
 */
package com.tiffintom.interface_

interface RecyclerviewItemClickListenerWithTag {
    fun onItemClick(position: Int, action: String?, data: Any?)
}
