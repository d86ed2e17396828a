package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A menu category; top level when parent_id is null. The flags tell for which order types it is
 * shown.
 */
@Entity
data class Category(
    @PrimaryKey
    var id: String = "",
    var parent_id: String? = null,
    var name: String? = null,
    var top_color: String? = null,
    var bottom_color: String? = null,
    var font_color: String? = null,
    var product_count: Int = 0,
    var dine_in: Boolean = false,
    var collection: Boolean = false,
    var delivery: Boolean = false,
    var waiting: Boolean = false,
    var disabled: Boolean = false,
    @Ignore
    var children: List<Category> = ArrayList()
)
