/*
 * Room entity for one order status, holding its label, two color strings and a generated local
 * key.
 */
package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class OrderStatuses(
        @PrimaryKey(autoGenerate = true)
        var _id: Int = 0,
        var id: String? = null,
        var status: String? = null,
        var top_color: String? = null,
        var bottom_color: String? = null,
        var created_at: String? = null
)
