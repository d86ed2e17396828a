package com.ixdavel.mobile.data.model

import java.util.ArrayList

/**
 * equals and hashCode include the selection fields, so changing selectedQuantity or the selected
 * list changes equality.
 */
data class ProductAddon(
    var id : String = "",
    var addon_id : String? = null,
    var product_id : String? = null,
    var sequence : Int = 0,
    var min_quantity : Int = 0,
    var max_quantity : Int = 0,
    var disabled : Boolean = false,
    var created_at : String? = null,
    var addon: Addon? = null,

    // Other fields which is required in app
    var selectedQuantity : Int = 0,
    var selectedOrderItemAddon : ArrayList<OrderItemAddon> = ArrayList(),
    var isNavigateToNextScreen : Boolean = false,
    var isExpended : Boolean = false
)
