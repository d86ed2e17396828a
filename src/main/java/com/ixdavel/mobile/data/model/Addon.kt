package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * An addon; child addons point to their parent with parent_id.
 */
@Entity
data class Addon(
    @PrimaryKey
    var id: String = "",
    var parent_id: String? = null,
    var name: String? = null,
    var top_color: String? = null,
    var bottom_color: String? = null,
    var price: Float = 0f,
    var delivery_price: Float = 0f,
    var takeaway_price: Float = 0f,
    var selected_price: Float = 0f,
    @Ignore
    var quantity: Int = 0,
    @Ignore
    var selected: Boolean = false,
    @Ignore
    var children: ArrayList<Addon>? = null
)
