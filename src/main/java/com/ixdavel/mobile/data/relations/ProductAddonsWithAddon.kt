/*
 * Links a product-addon row to its addon through addon_id, then nests that addon's children by way
 * of AddonWithChildren.
 */
package com.ixdavel.mobile.data.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.ixdavel.mobile.data.model.Addon
import com.ixdavel.mobile.data.model.ProductAddon

class ProductAddonsWithAddon {
    @Embedded
    var productAddon: ProductAddon? = null

    /**
     * A single object, not a list, because each link row points at one addon.
     */
    @Relation(entity = Addon::class, parentColumn = "addon_id", entityColumn = "id")
    var addonWithChildren: AddonWithChildren? = null
}
