/*
 * Room DAO of whole-table deletes for local orders, their items, addons, ingredients, payments and
 * splits, and for reservations; each call clears one table.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Query

/**
 * Empties the order and reservation tables.
 */
@Dao
interface EmptyPulledDao {
    /**
     * Order is quoted with backticks because ORDER is an SQL keyword.
     */
    @Query("DELETE FROM `Order`")
    fun nukeOrder()

    @Query("DELETE FROM OrderItem")
    fun nukeOrderItem()

    @Query("DELETE FROM OrderItemAddon")
    fun nukeOrderItemAddon()

    @Query("DELETE FROM OrderItemIngredient")
    fun nukeOrderItemIngredient()

    @Query("DELETE FROM OrderPayment")
    fun nukeOrderPayment()

    @Query("DELETE FROM OrderSplit")
    fun nukeOrderSplit()

    @Query("DELETE FROM Reservation")
    fun nukeReservations()
}
