package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * An ingredient of a product that can be added (with) or removed (without).
 */
@Entity
data class ProductIngredient(
    @PrimaryKey
    var id: String = "",
    var product_id: String? = null,
    var ingredient_id: String? = null,
    var ingredient_name: String? = null,
    var price: Float = 0f,
    var price_without: Float = 0f,
    var quantity: Int = 0,
    var with: Boolean = false,
    var without: Boolean = false,
    @Ignore
    @get:JvmName("isAlreadyRemoved")
    var alreadyRemoved: Boolean = false
)
