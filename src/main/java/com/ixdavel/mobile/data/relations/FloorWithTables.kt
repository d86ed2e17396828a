package com.ixdavel.mobile.data.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.ixdavel.mobile.data.model.Floor
import com.ixdavel.mobile.data.model.Table

/**
 * Room fills this from a floor row plus all table rows whose floor_id matches that floor's id.
 */
class FloorWithTables {
    @Embedded
    var floor: Floor? = null

    @Relation(parentColumn = "id", entityColumn = "floor_id")
    var tableList: List<Table>? = null
}
