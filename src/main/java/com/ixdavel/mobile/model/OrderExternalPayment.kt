package com.ixdavel.mobile.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A payment taken outside an order (card reader, MOTO, payment link), kept locally and uploaded.
 */
@Entity
data class OrderExternalPayment(
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0,
    var payment_method_id: String? = null,
    var payment_method_name: String? = null,
    var payment_status: String? = null,
    var updater_id: String? = null,
    var amount: Float = 0f
)
