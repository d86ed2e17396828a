/*
 * Room access to the Table table. freeAllTables rewrites every row in one UPDATE to Vacant,
 * unlocked, unmerged and with no last order. It takes table_status_id from the TableStatus row
 * named 'Vacant'; if there is no such row, that id becomes NULL.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.Table

/**
 * Tables of all floors, keyed by server id; insert replaces a stored table.
 */
@Dao
interface TableDao {
    /**
     * Table is quoted with backticks because TABLE is an SQL keyword.
     */
    @Query("DELETE FROM `Table`")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRow(table: Table)

    /**
     * A null table throws NullPointerException at the !!.
     */
    fun insert(table: Table?) = insertRow(table!!)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMultiple(tables: List<Table>)

    @Query("SELECT * FROM `Table` WHERE id = :id")
    fun view(id: String?): Table?

    @Query("SELECT * FROM `Table`")
    fun list(): List<Table>?

    @Query("SELECT * FROM `Table` WHERE merge_table_id = :tableId")
    fun viewByMergedTableId(tableId: String): List<Table?>?

    @Query("UPDATE `Table` SET locked = 0, merge_table_id = NULL, table_status_id = (SELECT id FROM TableStatus WHERE status = 'Vacant'), status = 'Vacant', last_order_id = NULL, _last_order_id = 0, last_order_total = 0, last_order_created_at = NULL")
    fun freeAllTables()
}
