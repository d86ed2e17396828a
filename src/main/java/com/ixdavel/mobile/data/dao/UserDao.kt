/*
 * Replaces, clears and lists the stored users.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.model.User

/**
 * Staff users of the business.
 */
@Dao
interface UserDao {
    @Query("DELETE FROM User")
    fun deleteAllUser()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(users: List<User>)

    /**
     * A null list throws NullPointerException at the !! before any write.
     */
    fun insertMultiple(users: List<User>?) = insertRows(users!!)

    @Query("SELECT * FROM User")
    fun list(): List<User>
}
