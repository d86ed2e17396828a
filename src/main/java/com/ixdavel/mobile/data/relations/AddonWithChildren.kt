package com.ixdavel.mobile.data.relations

import com.ixdavel.mobile.data.model.Addon

/**
 * Pairs an addon with its child addons; both stay null until assigned.
 */
class AddonWithChildren {
    var addon: Addon? = null

    var childrenList: List<Addon>? = null
}
