package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * An order: local key _id, server id; customer and child lists travel in JSON only.
 */
@Entity(tableName = "Order")
data class Order(
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0,
    var _customer_id: Int = 0,
    var unique_id: String = "",
    var id: String? = null,
    var customer_id: String? = null,
    var customer_name: String? = null,
    var order_type: String? = null,
    var order_type_id: String? = null,
    var order_status: String? = null,
    var order_status_id: String? = null,
    var order_action_id: String? = null,
    var table_id: String? = null,
    var table_number: String? = null,
    var table_numbers: String? = null,
    var no_guest: String? = null,
    var split_type: String? = null,
    var split_count: Int = 0,
    var sub_total: Float = 0f,
    var total: Float = 0f,
    var total_paid: Float = 0f,
    var discount: Float = 0f,
    var gratuity: Float = 0f,
    var service_charge: Float = 0f,
    var delivery_charge: Float = 0f,
    var created_at: String? = null,
    var updated_at: String? = null,
    var delivery_date: String? = null,
    var delivery_collection_time_slot: String? = null,
    var display_order_id: String? = null,
    var comment: String? = null,
    var due_amount: Float = 0f,
    var device_id: String? = null,
    var updater_id: String? = null,
    var socket_type: String? = null,
    var print_id: Int = 0,
    var i_uploaded_on_server: Boolean = false,
    var i_table_swap: Boolean = false,
    @SerializedName("is_delete")
    var i_delete: Boolean = false,
    @Ignore
    var customer: Customer? = null,
    @Ignore
    var order_items: ArrayList<OrderItem>? = ArrayList(),
    @Ignore
    var order_payments: ArrayList<OrderPayment>? = ArrayList(),
    @Ignore
    var order_splits: ArrayList<OrderSplit>? = ArrayList()
)
