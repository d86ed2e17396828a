package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A voucher with its customer, linked locally by _customer_id.
 */
@Entity
data class Voucher(
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0,
    var _customer_id: Int = 0,
    var id: String? = null,
    var code: String? = null,
    var amount: Float = 0f,
    @Ignore
    var customer: Customer? = null
)
