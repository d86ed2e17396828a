/*
 * Room queries over the Product table: replace-insert, clearing, lookup by id, and lists narrowed
 * by category, by one of the dine_in, delivery or collection flags, and by i_banquet. Boolean
 * columns are stored as 0 or 1, so banquet is passed as an Int: 1 selects banquet rows and 0 the
 * rest. Overloads that share a name differ only in which of category and banquet they add, and
 * Kotlin picks between them by argument type, String for category and Int for banquet.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.Product

/**
 * Products, all or by category, sold for an order type, optionally only banquet ones
 * (i_banquet = banquet).
 */
@Dao
interface ProductDao {
    @Query("DELETE FROM Product")
    fun deleteAll()

    /**
     * A row whose id already exists is deleted and the new one is inserted in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(products: List<Product>)

    /**
     * A null list throws NullPointerException at the !! before insertRows runs.
     */
    fun insertMultiple(products: List<Product>?) = insertRows(products!!)

    /**
     * A null id binds as NULL, which equals no row, so the result is null.
     */
    @Query("SELECT * FROM Product WHERE id = :id")
    fun view(id: String?): Product?

    @Query("SELECT * FROM Product")
    fun list(): List<Product>

    /**
     * Rows with a NULL category_id never match.
     */
    @Query("SELECT * FROM Product WHERE category_id = :categoryId")
    fun listByCategory(categoryId: String): List<Product>

    @Query("SELECT * FROM Product WHERE category_id = :categoryId AND i_banquet = :banquet")
    fun listByCategory(categoryId: String, banquet: Int): List<Product>

    /**
     * Matches on i_banquet alone, with no category condition.
     */
    @Query("SELECT * FROM Product WHERE i_banquet = :banquet")
    fun listBanquetProductByCategory(banquet: Int): List<Product>

    @Query("SELECT * FROM Product WHERE dine_in = 1")
    fun listDineinProductByCategory(): List<Product>

    @Query("SELECT * FROM Product WHERE dine_in = 1 AND category_id = :categoryId")
    fun listDineinProductByCategory(categoryId: String): List<Product>

    @Query("SELECT * FROM Product WHERE dine_in = 1 AND i_banquet = :banquet")
    fun listDineinProductByCategory(banquet: Int): List<Product>

    @Query("SELECT * FROM Product WHERE dine_in = 1 AND category_id = :categoryId AND i_banquet = :banquet")
    fun listDineinProductByCategory(categoryId: String, banquet: Int): List<Product>

    @Query("SELECT * FROM Product WHERE delivery = 1")
    fun listDeliveryProductByCategory(): List<Product>

    @Query("SELECT * FROM Product WHERE delivery = 1 AND category_id = :categoryId")
    fun listDeliveryProductByCategory(categoryId: String): List<Product>

    @Query("SELECT * FROM Product WHERE delivery = 1 AND i_banquet = :banquet")
    fun listDeliveryProductByCategory(banquet: Int): List<Product>

    @Query("SELECT * FROM Product WHERE delivery = 1 AND category_id = :categoryId AND i_banquet = :banquet")
    fun listDeliveryProductByCategory(categoryId: String, banquet: Int): List<Product>

    @Query("SELECT * FROM Product WHERE collection = 1")
    fun listCollectionProductByCategory(): List<Product>

    @Query("SELECT * FROM Product WHERE collection = 1 AND category_id = :categoryId")
    fun listCollectionProductByCategory(categoryId: String): List<Product>

    @Query("SELECT * FROM Product WHERE collection = 1 AND i_banquet = :banquet")
    fun listCollectionProductByCategory(banquet: Int): List<Product>

    @Query("SELECT * FROM Product WHERE collection = 1 AND category_id = :categoryId AND i_banquet = :banquet")
    fun listCollectionProductByCategory(categoryId: String, banquet: Int): List<Product>
}
