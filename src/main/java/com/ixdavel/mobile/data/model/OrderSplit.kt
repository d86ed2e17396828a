/*
 * Room entity for one split of an order, holding its total, paid amount and selection flag, with
 * equality based only on the generated _id.
 */
package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Objects

@Entity
data class OrderSplit(
        @PrimaryKey(autoGenerate = true)
        var _id: Int = 0,
        var _order_id: Int = 0,
        var unique_id: String = "",

        var id: String? = null,
        var order_id: String? = null,
        var group_name: String? = null,
        var total: Float = 0.0f,
        var paid_amount: Float = 0.0f,
        var selected: Boolean = false,
        var guest_number: Int? = null
) {
    // Splits are considered equal when they share the same local _id
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        // Destructuring takes component1, which is _id, the first constructor property.
        val (_id1) = other as OrderSplit

        return if (_id != _id1) false else true
    }

    /**
     * Hashes only _id to match equals, so two unsaved splits that both have _id 0 are equal and
     * hash alike even if their totals differ.
     */
    override fun hashCode(): Int {
        return Objects.hash(_id)
    }
}
