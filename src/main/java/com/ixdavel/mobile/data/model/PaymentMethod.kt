package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A payment method, keyed by its server id ("1" cash, "5" voucher, ...).
 */
@Entity
data class PaymentMethod(
    @PrimaryKey
    var id: String = "",
    var name: String? = null,
    var disabled: Boolean = false
)
