package com.ixdavel.mobile.data.relations

import com.ixdavel.mobile.data.model.Floor
import com.ixdavel.mobile.data.model.Table

/**
 * Groups one floor with its tables; either field may be null.
 */
class FloorWithTables {
    var floor: Floor? = null

    var tableList: List<Table>? = null
}
