/*
 * Room DAO that refills Discount and picks the discounts an order qualifies for.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.Discount

/**
 * Automatic discounts; the day and order type arguments are LIKE patterns.
 */
@Dao
interface DiscountDao {
    @Query("DELETE FROM Discount")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(discounts: List<Discount>)

    fun insertMultiple(discounts: List<Discount>?) = insertRows(discounts!!)

    /**
     * A NULL start or end date leaves that side of the range open. min_amount <= subTotal means a
     * subTotal of 20 passes a min_amount of 15 but not one of 25.
     */
    @Query("SELECT * FROM Discount WHERE days LIKE :day AND order_type_ids LIKE :orderTypeId AND min_amount <= :subTotal AND (start_date IS NULL OR start_date <= :fromDate) AND (end_date IS NULL OR end_date >= :toDate)")
    fun eligibleDiscounts(day: String, orderTypeId: String, subTotal: Float, fromDate: String, toDate: String): List<Discount?>
}
