/*
 * Room result that loads one addon row along with every addon row whose parent_id equals its id.
 */
package com.ixdavel.mobile.data.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.ixdavel.mobile.data.model.Addon

class AddonWithChildren {
    @Embedded
    var addon: Addon? = null

    @Relation(parentColumn = "id", entityColumn = "parent_id")
    var childrenList: List<Addon>? = null
}
