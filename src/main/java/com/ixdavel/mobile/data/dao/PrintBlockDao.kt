/*
 * Room DAO with only a bulk insert for print blocks.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.ixdavel.mobile.data.model.PrintBlock

/**
 * Print blocks that group items on tickets.
 */
@Dao
interface PrintBlockDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(printBlocks: List<PrintBlock>)

    /**
     * REPLACE overwrites rows with matching keys; a null list throws NullPointerException.
     */
    fun insertMultiple(printBlocks: List<PrintBlock>?) = insertRows(printBlocks!!)
}
