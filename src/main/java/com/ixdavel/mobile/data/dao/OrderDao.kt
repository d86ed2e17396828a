/*
 * Room DAO for Order rows: writes, lookups by local _id, server id or unique_id, status-filtered
 * lists with the newest _id first, and a subtotal summed from the order's items.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.relations.OrderWithItems

/**
 * Orders; an Int is the local _id, a String the server id.
 */
@Dao
interface OrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(order: Order): Long

    @Update
    fun updateRow(order: Order)

    /**
     * A null order throws NullPointerException, here and in delete.
     */
    fun update(order: Order?) = updateRow(order!!)

    @Delete
    fun deleteRow(order: Order)

    fun delete(order: Order?) = deleteRow(order!!)

    @Query("SELECT * FROM `Order` WHERE _id = :id")
    fun view(id: Int): Order?

    @Query("SELECT * FROM `Order` WHERE id = :id")
    fun view(id: String?): Order?

    @Query("SELECT * FROM `Order` WHERE unique_id = :uniqueId")
    fun viewByUniqueId(uniqueId: String?): Order?

    @Query("SELECT * FROM `Order` WHERE unique_id IN (:uniqueIds)")
    fun listWithOnlineIdsWithUniqueId(uniqueIds: List<String?>): List<Order>?

    @Transaction
    @Query("SELECT * FROM `Order` WHERE _id = :id")
    fun orderWithItems(id: Int): OrderWithItems?

    @Query("SELECT * FROM `Order` WHERE order_status_id IN (:statusIds) AND i_delete = :deleted ORDER BY _id DESC")
    fun getAllOrders(statusIds: List<String>, deleted: Boolean): List<Order>

    /**
     * Same filter as getAllOrders, cut to the five highest _id values.
     */
    @Query("SELECT * FROM `Order` WHERE order_status_id IN (:statusIds) AND i_delete = :deleted ORDER BY _id DESC LIMIT 5")
    fun getLast5Orders(statusIds: List<String>, deleted: Boolean): List<Order>

    /**
     * SUM over no rows is NULL, which Room reads into the Float as 0, so an order without items
     * gives 0.
     */
    @Query("SELECT SUM(total) FROM OrderItem WHERE _order_id = :id")
    fun getItemSubTotal(id: Int): Float

    /**
     * Removing these rows from sqlite_sequence resets the AUTOINCREMENT counters: with the tables
     * empty the next ids restart at 1, otherwise they continue after the largest id left.
     */
    @Query("DELETE FROM sqlite_sequence WHERE name IN ('Order', 'OrderItem', 'OrderItemAddon', 'OrderItemIngredient', 'OrderPayment', 'OrderSplit')")
    fun resetOrderRelatedPrimaryKey()
}
