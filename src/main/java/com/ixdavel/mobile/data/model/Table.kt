package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A table on a floor, keyed by its server id, with its current status and last order.
 */
@Entity(tableName = "Table")
data class Table(
    @PrimaryKey
    var id: String = "",
    var floor_id: String? = null,
    var number: String? = null,
    var status: String? = null,
    var table_status_id: String? = null,
    var merge_table_id: String? = null,
    var group_id: Int? = null,
    var updater_id: String? = null,
    var locked: Boolean = false,
    var last_order_total: Float = 0f,
    var last_order_id: String? = null,
    var _last_order_id: Int = 0,
    var last_order_created_at: String? = null,
    @Ignore
    var table_status: TableStatus? = null,
    @Ignore
    var isSelected: Boolean = false
)
