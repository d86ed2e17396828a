/*
 * Stores site settings by replace-insert and lists all of them.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.model.SiteSetting

/**
 * Site settings of the business, keyed by setting key.
 */
@Dao
interface SiteSettingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(siteSettings: List<SiteSetting>)

    /**
     * A null list throws NullPointerException at the !! before any write.
     */
    fun insertMultiple(siteSettings: List<SiteSetting>?) = insertRows(siteSettings!!)

    @Query("SELECT * FROM SiteSetting")
    fun list(): List<SiteSetting>?
}
