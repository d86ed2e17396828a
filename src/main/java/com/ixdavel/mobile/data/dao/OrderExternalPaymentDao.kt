/*
 * Room DAO with a single insert for OrderExternalPayment rows.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.ixdavel.mobile.model.OrderExternalPayment

/**
 * External payments taken from the dashboard.
 */
@Dao
interface OrderExternalPaymentDao {
    /**
     * REPLACE overwrites a row with the same primary key and returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(orderExternalPayment: OrderExternalPayment): Long
}
