/*
 * Room DAO that clears and refills ProductAddon and lists one product's addon groups.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.ProductAddon

/**
 * Addon groups offered on products.
 */
@Dao
interface ProductAddonDao {
    @Query("DELETE FROM ProductAddon")
    fun deleteAll()

    /**
     * Takes a non-null list directly, unlike the other DAOs' insertMultiple.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMultiple(productAddons: List<ProductAddon>)

    /**
     * Sorted by ascending sequence; rows with equal sequence come back in no set order.
     */
    @Query("SELECT * FROM ProductAddon WHERE product_id = :productId ORDER BY sequence")
    fun listByProduct(productId: String): List<ProductAddon>?
}
