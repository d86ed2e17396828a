package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.OrderStatuses

/**
 * Order statuses of the business (the name is spelled as AppDatabase's callers use it).
 */
@Dao
interface OrderStatuesDao {
    @Query("DELETE FROM OrderStatuses")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(orderStatuses: List<OrderStatuses>)

    fun insertMultiple(orderStatuses: List<OrderStatuses>?) = insertRows(orderStatuses!!)
}
