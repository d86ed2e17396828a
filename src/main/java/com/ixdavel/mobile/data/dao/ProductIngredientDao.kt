/*
 * Room queries that replace-insert, clear and list product ingredients by product_id.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.ProductIngredient

/**
 * Ingredients of products.
 */
@Dao
interface ProductIngredientDao {
    @Query("DELETE FROM ProductIngredient")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMultiple(productIngredients: List<ProductIngredient>)

    /**
     * When no rows match, the result is an empty list rather than null.
     */
    @Query("SELECT * FROM ProductIngredient WHERE product_id = :productId")
    fun listByProduct(productId: String): List<ProductIngredient>?
}
