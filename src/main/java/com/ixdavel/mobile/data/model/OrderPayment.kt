/*
 * Room entity for one payment made against an order, with a generated local key, integer links to
 * the local order and split rows, string identifiers and details, and a float amount.
 */
package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No foreign key is declared, so nothing checks that _order_id or _order_split_id point to
 * existing rows.
 */
@Entity
data class OrderPayment(
        @PrimaryKey(autoGenerate = true)
        var _id: Int = 0,
        var _order_id: Int = 0,
        var _order_split_id: Int = 0,

        var id: String? = null,
        var payment_method_id: String? = null,
        var payment_method_name: String? = null,
        var updater_id: String? = null,
        var cheque_number: String? = null,
        var cc_number: String? = null,
        var order_id: String? = null,
        var txn_id: String? = null,
        var mode: String? = null,
        var order_split_id: String? = null,
        var voucher_id: String? = null,
        var amount: Float = 0.0f,
        var unique_id: String? = null
)
