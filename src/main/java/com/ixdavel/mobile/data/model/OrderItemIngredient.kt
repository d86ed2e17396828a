package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An ingredient added (with) or removed (without) on an order item.
 */
@Entity
data class OrderItemIngredient(
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0,
    var _order_item_id: Int = 0,
    var id: String? = null,
    var ingredient_id: String? = null,
    var product_ingredient_id: String? = null,
    var ingredient_name: String? = null,
    var order_id: String? = null,
    var updater_id: String? = null,
    var price: Float = 0f,
    var total: Float = 0f,
    var quantity: Int = 0,
    var with: Boolean = false,
    var without: Boolean = false
)
