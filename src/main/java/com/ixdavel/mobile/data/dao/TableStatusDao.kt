/*
 * Stores table statuses by replace-insert and reads them all or by id.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.TableStatus

/**
 * Table statuses (Vacant, Taking Order, Order Taken, ...).
 */
@Dao
interface TableStatusDao {
    /**
     * Replacement goes by the id primary key, not by the status name that TableStatus.equals
     * compares.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(tableStatuses: List<TableStatus>)

    /**
     * A null list throws NullPointerException at the !!.
     */
    fun insertMultiple(tableStatuses: List<TableStatus>?) = insertRows(tableStatuses!!)

    @Query("SELECT * FROM TableStatus")
    fun list(): List<TableStatus>?

    @Query("SELECT * FROM TableStatus WHERE id = :id")
    fun view(id: String?): TableStatus?
}
