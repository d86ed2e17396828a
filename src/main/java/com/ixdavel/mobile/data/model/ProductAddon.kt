/*
 * Room table linking a product to an addon by their ids, with a sequence, an allowed quantity
 * range and a disabled flag, plus @Ignore fields for in-app state.
 */
package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.ArrayList

@Entity
data class ProductAddon(
    @PrimaryKey
    var id : String = "",
    var addon_id : String? = null,
    var product_id : String? = null,
    var sequence : Int = 0,
    var min_quantity : Int = 0,
    var max_quantity : Int = 0,
    var disabled : Boolean = false,
    var created_at : String? = null,
    @Ignore
    var addon: Addon? = null,

    // Other fields which is required in app
    @Ignore
    var selectedQuantity : Int = 0,
    @Ignore
    var selectedOrderItemAddon : ArrayList<OrderItemAddon> = ArrayList(),
    @Ignore
    var isNavigateToNextScreen : Boolean = false,
    @Ignore
    var isExpended : Boolean = false
)
