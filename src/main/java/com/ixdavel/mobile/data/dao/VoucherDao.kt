/*
 * Voucher storage with lookup by server id or by code; if several rows share a code, findByCode
 * returns the first row SQLite yields.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.Voucher

/**
 * Vouchers with a local link to their customer.
 */
@Dao
interface VoucherDao {
    @Query("DELETE FROM Voucher")
    fun deleteAll()

    /**
     * Returns the row id of the stored voucher, which is its _id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(voucher: Voucher): Long

    @Query("SELECT * FROM Voucher WHERE id = :id")
    fun view(id: String?): Voucher?

    @Query("SELECT * FROM Voucher WHERE code = :code")
    fun findByCode(code: String?): Voucher?
}
