/*
 * Reservation storage. Calling resetReservationPrimaryKey after deleteAll drops the AUTOINCREMENT
 * counter, so the next insert gets _id 1; if rows are left, ids continue past the highest _id.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.Reservation

/**
 * Reservations; resetting the key sequence restarts their local _id at 1.
 */
@Dao
interface ReservationDao {
    @Query("DELETE FROM Reservation")
    fun deleteAll()

    /**
     * Returns the new SQLite row id, which equals the generated _id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(reservation: Reservation): Long

    @Query("SELECT * FROM Reservation WHERE id = :id")
    fun view(id: String?): Reservation?

    @Query("DELETE FROM sqlite_sequence WHERE name = 'Reservation'")
    fun resetReservationPrimaryKey()
}
