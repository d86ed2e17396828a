/*
 * Room DAO that clears and refills the Addon table and reads one addon or its children.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.Addon

/**
 * Addons of the menu; children are found by parent_id.
 */
@Dao
interface AddonDao {
    @Query("DELETE FROM Addon")
    fun deleteAll()

    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(addons: List<Addon>)

    /**
     * A null list throws NullPointerException.
     */
    fun insertMultiple(addons: List<Addon>?) = insertRows(addons!!)

    @Query("SELECT * FROM Addon WHERE id = :id")
    fun view(id: String?): Addon?

    @Query("SELECT * FROM Addon WHERE parent_id = :parentId")
    fun list(parentId: String?): List<Addon>?
}
