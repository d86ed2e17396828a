/*
 * Room DAO for OrderSplit rows: writes, reads by local or server keys, pruning, and two updates
 * that recompute a split's paid amount and total from payment and item rows.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixdavel.mobile.data.model.OrderSplit

/**
 * Split groups of orders; an Int is the order's or split's local _id, a String a server id.
 */
@Dao
interface OrderSplitDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(orderSplit: OrderSplit): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMultiple(orderSplits: List<OrderSplit>)

    @Update
    fun updateRow(orderSplit: OrderSplit)

    /**
     * A null split throws NullPointerException.
     */
    fun update(orderSplit: OrderSplit?) = updateRow(orderSplit!!)

    @Query("SELECT * FROM OrderSplit WHERE _id = :id")
    fun view(id: Int): OrderSplit?

    @Query("SELECT * FROM OrderSplit WHERE id = :id")
    fun view(id: String?): OrderSplit?

    @Query("SELECT * FROM OrderSplit WHERE _order_id = :orderId")
    fun list(orderId: Int): List<OrderSplit>?

    @Query("SELECT * FROM OrderSplit WHERE order_id = :orderId")
    fun list(orderId: String?): List<OrderSplit>?

    @Query("DELETE FROM OrderSplit WHERE _order_id = :orderId")
    fun deleteAll(orderId: Int)

    /**
     * Keeps the listed server ids for the order. Rows with a NULL id survive, an empty list
     * deletes every split, and a NULL inside the list deletes none.
     */
    @Query("DELETE FROM OrderSplit WHERE _order_id = :orderId AND id NOT IN (:ids)")
    fun deleteOtherIdsButNotThis(orderId: Int, ids: List<String?>)

    @Query("UPDATE OrderSplit SET order_id = :serverOrderId WHERE _order_id = :orderId")
    fun updateOrderId(orderId: Int, serverOrderId: String?)

    /**
     * The correlated subquery sums each split's OrderPayment rows by _order_split_id, and IFNULL
     * turns no payments into 0; payments of 5 and 7.5 give 12.5.
     */
    @Query("UPDATE OrderSplit SET paid_amount = (SELECT IFNULL(SUM(amount), 0) FROM OrderPayment WHERE OrderPayment._order_split_id = OrderSplit._id) WHERE _order_id = :orderId")
    fun updatePaidAmount(orderId: Int)

    /**
     * Same pattern, filling one split's total from its OrderItem rows; the order's other splits
     * are left as they are.
     */
    @Query("UPDATE OrderSplit SET total = (SELECT IFNULL(SUM(total), 0) FROM OrderItem WHERE OrderItem._order_split_id = OrderSplit._id) WHERE _order_id = :orderId AND _id = :splitId")
    fun updateTotalAmount(orderId: Int, splitId: Int)
}
