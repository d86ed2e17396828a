package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An automatic discount, flat or percentage, for the listed days and order type ids, from a
 * minimum sub total, between start_date and end_date (yyyy-MM-dd).
 */
@Entity
data class Discount(
    @PrimaryKey
    var id: String = "",
    var discount_type: String? = null,
    var discount: Float = 0f,
    var days: String? = null,
    var order_type_ids: String? = null,
    var min_amount: Float = 0f,
    var start_date: String? = null,
    var end_date: String? = null
)
