/*
 * Room DAO that bulk-refills Category and reads the top-level categories, each with its children,
 * either all of them or filtered by an order-type flag.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.relations.CategoryWithChildren

/**
 * Categories; the top level (parent_id null) with children, all or shown for one order type.
 */
@Dao
interface CategoryDao {
    @Query("DELETE FROM Category")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(categories: List<Category>)

    /**
     * A null list throws NullPointerException, and an empty one inserts nothing.
     */
    fun insertMultiple(categories: List<Category>?) = insertRows(categories!!)

    @Transaction
    @Query("SELECT * FROM Category WHERE parent_id IS NULL")
    fun listWithChild(): List<CategoryWithChildren>?

    @Transaction
    @Query("SELECT * FROM Category WHERE parent_id IS NULL AND dine_in = :shown")
    fun dineInCategory(shown: Boolean): List<CategoryWithChildren?>?

    @Transaction
    @Query("SELECT * FROM Category WHERE parent_id IS NULL AND collection = :shown")
    fun collectionCategory(shown: Boolean): List<CategoryWithChildren?>?

    @Transaction
    @Query("SELECT * FROM Category WHERE parent_id IS NULL AND delivery = :shown")
    fun deliveryCategory(shown: Boolean): List<CategoryWithChildren?>?

    @Transaction
    @Query("SELECT * FROM Category WHERE parent_id IS NULL AND waiting = :shown")
    fun waitingCategory(shown: Boolean): List<CategoryWithChildren?>?
}
