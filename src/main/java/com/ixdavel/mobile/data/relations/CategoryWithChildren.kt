/*
 * Room relation result that pairs a category row with its child rows.
 */
package com.ixdavel.mobile.data.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.ixdavel.mobile.data.model.Category

/**
 * A top-level category with its child categories.
 */
class CategoryWithChildren {
    @Embedded
    lateinit var category: Category

    /**
     * Children are Category rows whose parent_id equals this id; if there are none, the list is
     * empty.
     */
    @Relation(parentColumn = "id", entityColumn = "parent_id")
    var children: List<Category> = ArrayList()
}
