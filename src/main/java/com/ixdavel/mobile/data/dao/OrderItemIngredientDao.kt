/*
 * Room DAO for ingredient changes on order items: single and bulk writes, per-item reads, lookup
 * by product ingredient, and a per-item clear.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixdavel.mobile.data.model.OrderItemIngredient

/**
 * Ingredients changed on order items, by the item's local _id (an Int) or their server id.
 */
@Dao
interface OrderItemIngredientDao {
    /**
     * REPLACE returns the row id and replaces a row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(orderItemIngredient: OrderItemIngredient): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(orderItemIngredients: List<OrderItemIngredient>)

    /**
     * A null list throws NullPointerException, and an empty list inserts nothing.
     */
    fun insertAll(orderItemIngredients: List<OrderItemIngredient>?) = insertRows(orderItemIngredients!!)

    /**
     * Matches by primary key, and with no matching row nothing changes.
     */
    @Update
    fun update(orderItemIngredient: OrderItemIngredient)

    @Query("SELECT * FROM OrderItemIngredient WHERE id = :id")
    fun view(id: String?): OrderItemIngredient?

    @Query("SELECT * FROM OrderItemIngredient WHERE _order_item_id = :orderItemId")
    fun list(orderItemId: Int): List<OrderItemIngredient>

    /**
     * Matches on product_ingredient_id, not the row's own id, and returns null when the item has
     * no change for that ingredient.
     */
    @Query("SELECT * FROM OrderItemIngredient WHERE _order_item_id = :orderItemId AND product_ingredient_id = :id")
    fun find(orderItemId: Int, id: String?): OrderItemIngredient?

    @Query("DELETE FROM OrderItemIngredient WHERE _order_item_id = :orderItemId")
    fun deleteAll(orderItemId: Int)
}
