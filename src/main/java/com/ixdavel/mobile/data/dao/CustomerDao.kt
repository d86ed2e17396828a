/*
 * Room DAO for Customer rows: inserts and updates with nullable entry points, lookups, a list of
 * server ids, and deletes.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixdavel.mobile.data.model.Customer

/**
 * Customers; an Int is the local _id, a String the server id.
 */
@Dao
interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRow(customer: Customer): Long

    /**
     * Returns the row id; a null customer throws NullPointerException.
     */
    fun insert(customer: Customer?): Long = insertRow(customer!!)

    /**
     * Matches by primary key, and with no matching row nothing changes.
     */
    @Update
    fun updateRow(customer: Customer)

    fun update(customer: Customer?) = updateRow(customer!!)

    @Query("SELECT * FROM Customer WHERE _id = :id")
    fun view(id: Int): Customer?

    @Query("SELECT * FROM Customer WHERE id = :id")
    fun view(id: String?): Customer?

    @Query("SELECT * FROM Customer")
    fun list(): List<Customer>?

    @Query("SELECT id FROM Customer WHERE id IS NOT NULL")
    fun customerIds(): List<String>

    @Query("DELETE FROM Customer WHERE id = :id")
    fun delete(id: String)

    /**
     * IS, unlike =, is true when both sides are NULL, so a null mobile argument matches customers
     * with no mobile.
     */
    @Query("DELETE FROM Customer WHERE (name IS NULL OR name = :name) AND (mobile IS :mobile OR mobile = :name)")
    fun deleteBlankNameAndMobileNumber(name: String, mobile: String?)
}
