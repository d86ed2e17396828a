/*
 * Room DAO that stores preparation locations and returns them all.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.PrepLocation

/**
 * Preparation locations (kitchen printers).
 */
@Dao
interface PrepLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(prepLocations: List<PrepLocation>)

    /**
     * A null list throws NullPointerException.
     */
    fun insertMultiple(prepLocations: List<PrepLocation>?) = insertRows(prepLocations!!)

    /**
     * Returns the whole table with no filter or ORDER BY, as a list the caller may change.
     */
    @Query("SELECT * FROM PrepLocation")
    fun list(): MutableList<PrepLocation>
}
