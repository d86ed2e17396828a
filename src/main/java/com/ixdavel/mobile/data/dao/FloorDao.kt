package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.Floor

/**
 * Floors of the business; their tables are kept by TableDao.
 */
@Dao
interface FloorDao {
    @Query("DELETE FROM Floor")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(floors: List<Floor>)

    fun insertMultiple(floors: List<Floor>?) = insertRows(floors!!)
}
