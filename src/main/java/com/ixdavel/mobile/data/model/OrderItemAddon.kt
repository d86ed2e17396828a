package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An addon chosen on an order item. Two addons are equal when addon_id and quantity match, so an
 * item with the same addons can be found and incremented.
 */
@Entity
data class OrderItemAddon(
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0,
    var _order_item_id: Int = 0,
    var id: String? = null,
    var addon_id: String? = null,
    var addon_name: String? = null,
    var updater_id: String? = null,
    var price: Float = 0f,
    var total: Float = 0f,
    var quantity: Int = 0
) {
    override fun equals(other: Any?): Boolean =
        other is OrderItemAddon && addon_id == other.addon_id && quantity == other.quantity

    override fun hashCode(): Int = (addon_id?.hashCode() ?: 0) * 31 + quantity
}
