/*
 * Room DAO for addons on order items: single and bulk writes, per-item reads, and deletes that
 * clear or prune one item's addons.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixdavel.mobile.data.model.OrderItemAddon

/**
 * Addons chosen on order items, by the item's local _id (an Int) or their server id.
 */
@Dao
interface OrderItemAddonDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(orderItemAddon: OrderItemAddon): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(orderItemAddons: List<OrderItemAddon>)

    /**
     * A null list throws NullPointerException.
     */
    fun insertAll(orderItemAddons: List<OrderItemAddon>?) = insertRows(orderItemAddons!!)

    @Update
    fun update(orderItemAddon: OrderItemAddon)

    @Query("SELECT * FROM OrderItemAddon WHERE id = :id")
    fun view(id: String?): OrderItemAddon?

    @Query("SELECT * FROM OrderItemAddon WHERE _order_item_id = :orderItemId")
    fun list(orderItemId: Int): List<OrderItemAddon>

    /**
     * Matches on addon_id rather than the row's own id, and returns null when the item has no such
     * addon.
     */
    @Query("SELECT * FROM OrderItemAddon WHERE _order_item_id = :orderItemId AND addon_id = :id")
    fun find(orderItemId: Int, id: String?): OrderItemAddon?

    @Query("DELETE FROM OrderItemAddon WHERE _order_item_id = :orderItemId")
    fun deleteAll(orderItemId: Int)

    /**
     * Rows whose id is NULL survive, since NULL NOT IN (...) is never true. An empty list deletes
     * all of the item's addons, and a NULL inside the list makes the test never true, so nothing
     * is deleted.
     */
    @Query("DELETE FROM OrderItemAddon WHERE _order_item_id = :orderItemId AND id NOT IN (:ids)")
    fun deleteOtherIdsButNotThis(orderItemId: Int, ids: List<String?>)
}
