package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A menu product with a price per order type, the prep location per order type and the order
 * types it is sold for; its addons and ingredients arrive nested in the pull.
 */
@Entity
data class Product(
    @PrimaryKey
    var id: String = "",
    var category_id: String? = null,
    var name: String? = null,
    var short_name: String? = null,
    var top_color: String? = null,
    var bottom_color: String? = null,
    var price: Float = 0f,
    var web_price: Float = 0f,
    var delivery_price: Float = 0f,
    var takeaway_price: Float = 0f,
    var waiting_price: Float = 0f,
    var selected_price: Float = 0f,
    var preparation_location_id: String? = null,
    var collection_preparation_location_id: String? = null,
    var delivery_preparation_location_id: String? = null,
    var banquet_preparation_location_id: String? = null,
    var dine_in: Boolean = false,
    var collection: Boolean = false,
    var delivery: Boolean = false,
    var i_banquet: Boolean = false,
    var misc: Boolean = false,
    var auto_addon: Boolean = false,
    var auto_modify: Boolean = false,
    var total_addons: Int = 0,
    @Ignore
    var product_addons: List<ProductAddon> = ArrayList(),
    @Ignore
    var product_ingredients: List<ProductIngredient> = ArrayList()
)
