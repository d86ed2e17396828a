package com.ixdavel.mobile.data.relations

import com.ixdavel.mobile.data.model.ProductAddon

/**
 * Links a product addon to its addon tree; both fields start null.
 */
class ProductAddonsWithAddon {
    var productAddon: ProductAddon? = null

    var addonWithChildren: AddonWithChildren? = null
}
