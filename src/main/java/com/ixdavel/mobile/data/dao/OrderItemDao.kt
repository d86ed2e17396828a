/*
 * Room DAO for OrderItem rows, which tie to an order by _order_id and to a split by
 * _order_split_id, where 0 marks an item in no split. Writes and lookups come first, then split
 * counts and totals, then the per-location ticket queries. After those come print lists that
 * separate products (misc = 0) from misc items, and finally sales reports that read every order in
 * the table.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixdavel.mobile.data.model.DaoReportNameTotalValue
import com.ixdavel.mobile.data.model.OrderItem

/**
 * Order items, by the order's and split's local _id (an Int) or the item's server id. Products
 * reach a prep location through the product's prep location for the order type, misc items
 * through their own; the Kitchen variants give only the items not yet sent.
 */
@Dao
interface OrderItemDao {
    /**
     * REPLACE returns the row id and replaces a row that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(orderItem: OrderItem): Long

    @Update
    fun update(orderItem: OrderItem)

    @Delete
    fun delete(orderItem: OrderItem)

    /**
     * Deletes only OrderItem rows; the items' addon and ingredient rows are cleared through their
     * own DAOs.
     */
    @Query("DELETE FROM OrderItem WHERE _order_id = :orderId")
    fun deleteAll(orderId: Int)

    @Query("SELECT * FROM OrderItem WHERE _id = :id")
    fun view(id: Int): OrderItem?

    @Query("SELECT * FROM OrderItem WHERE id = :id")
    fun view(id: String?): OrderItem?

    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId")
    fun list(orderId: Int): List<OrderItem>

    @Query("SELECT COUNT(*) FROM OrderItem WHERE _order_id = :orderId")
    fun countByOrderId(orderId: Int): Int

    @Query("SELECT COUNT(*) FROM OrderItem WHERE _order_split_id = :splitId")
    fun count(splitId: Int): Int

    /**
     * Matches on order and product only, with no condition on addons or ingredients;
     * getListOfItemsByProductId below makes the same match ordered newest first.
     */
    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND product_id = :productId")
    fun findOldItemsToIncrementWithoutAddonsIngredient(orderId: Int, productId: String?): List<OrderItem>?

    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND product_id = :productId ORDER BY _id DESC")
    fun getListOfItemsByProductId(orderId: Int, productId: String?): List<OrderItem>?

    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND _order_split_id = 0")
    fun listNonSplitItems(orderId: Int): List<OrderItem>

    /**
     * splitId 0 is the unsplit pool, so the queries here cover items not yet assigned to a split.
     */
    @Query("SELECT COUNT(*) FROM OrderItem WHERE _order_id = :orderId AND _order_split_id = 0")
    fun listNonSplitItemsCount(orderId: Int): Int

    /**
     * SUM of no rows is NULL and comes back as 0; unsplit totals of 4.5 and 3 give 7.5.
     */
    @Query("SELECT SUM(total) FROM OrderItem WHERE _order_id = :orderId AND _order_split_id = 0")
    fun listNonSplitTotal(orderId: Int): Float

    @Query("SELECT * FROM OrderItem WHERE _order_split_id = :splitId")
    fun listSplitItems(splitId: Int): List<OrderItem>

    /**
     * Recomputes total from the stored sub_total. For example, sub_total 10, addonsPrice 2,
     * ingredientsPrice 1, instruction_price 0.5 and quantity 2 give 10 + 2 + 1 + 1 = 14. The addon
     * and ingredient prices are added as passed; only instruction_price is multiplied by quantity.
     */
    @Query("UPDATE OrderItem SET addons_price = :addonsPrice, ingredients_price = :ingredientsPrice, total = sub_total + :addonsPrice + :ingredientsPrice + instruction_price * quantity WHERE _id = :id")
    fun updateOrderItemTotal(id: Int, addonsPrice: Float, ingredientsPrice: Float)

    /**
     * The INNER JOIN keeps only items whose product_id matches a Product row. This query reads
     * Product.preparation_location_id, and the Collection, Delivery and Banquet pairs below differ
     * only in which Product column they match.
     */
    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.preparation_location_id = :prepLocationId")
    fun orderItemProductForPrepLocations(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.preparation_location_id = :prepLocationId AND oi.sent_to_kitchen = 0")
    fun orderItemProductForPrepLocationsKitchen(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.collection_preparation_location_id = :prepLocationId")
    fun orderItemProductForPrepLocationsCollection(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.collection_preparation_location_id = :prepLocationId AND oi.sent_to_kitchen = 0")
    fun orderItemProductForPrepLocationsCollectionKitchen(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.delivery_preparation_location_id = :prepLocationId")
    fun orderItemProductForPrepLocationsDelivery(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.delivery_preparation_location_id = :prepLocationId AND oi.sent_to_kitchen = 0")
    fun orderItemProductForPrepLocationsDeliveryKitchen(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.banquet_preparation_location_id = :prepLocationId")
    fun orderItemProductForPrepLocationsBanquet(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT oi.* FROM OrderItem oi INNER JOIN Product p ON p.id = oi.product_id WHERE oi._order_id = :orderId AND p.banquet_preparation_location_id = :prepLocationId AND oi.sent_to_kitchen = 0")
    fun orderItemProductForPrepLocationsBanquetKitchen(orderId: Int, prepLocationId: String): MutableList<OrderItem>?

    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND misc = 1 AND preparation_location_id = :prepLocationId")
    fun orderItemsForPrepLocations(orderId: Int, prepLocationId: String): List<OrderItem>?

    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND misc = 1 AND preparation_location_id = :prepLocationId AND sent_to_kitchen = 0")
    fun orderItemsForPrepLocationsKitchen(orderId: Int, prepLocationId: String): List<OrderItem>?

    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND misc = 0")
    fun orderItemProductForPrint(orderId: Int): List<OrderItem>

    /**
     * Narrows the product list to one split; splitId 0 gives the unsplit products.
     */
    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND misc = 0 AND _order_split_id = :splitId")
    fun orderItemProductForPrint(orderId: Int, splitId: Int): List<OrderItem>

    /**
     * misc = 1 items; together with the overload below they mirror the product print lists.
     */
    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND misc = 1")
    fun orderItemsMiscForPrint(orderId: Int): List<OrderItem>

    @Query("SELECT * FROM OrderItem WHERE _order_id = :orderId AND misc = 1 AND _order_split_id = :splitId")
    fun orderItemsMiscForPrint(orderId: Int, splitId: Int): List<OrderItem>

    /**
     * Top three names by total quantity over every item in the table, with no order, status or
     * deletion filter. Grouping is by product_name, so quantities of 3 and 2 under one name total
     * 5 and outrank a name with 4.
     */
    @Query("SELECT product_name AS name, SUM(quantity) AS value FROM OrderItem GROUP BY product_name ORDER BY SUM(quantity) DESC LIMIT 3")
    fun popularItems(): List<DaoReportNameTotalValue>?

    @Query("SELECT SUM(quantity) FROM OrderItem")
    fun totalProductSales(): Int

    /**
     * Sums item quantities on orders of this type; items with no matching Order row drop out of
     * the join, and no match at all gives 0.
     */
    @Query("SELECT SUM(oi.quantity) FROM OrderItem oi INNER JOIN `Order` o ON o._id = oi._order_id WHERE o.order_type_id = :orderTypeId")
    fun totalProductSalesOrderIn(orderTypeId: String): Int

    /**
     * Covers orders of every other type; an order whose order_type_id is NULL counts in neither
     * query, since NULL != x is not true.
     */
    @Query("SELECT SUM(oi.quantity) FROM OrderItem oi INNER JOIN `Order` o ON o._id = oi._order_id WHERE o.order_type_id != :orderTypeId")
    fun totalProductSalesOrderOut(orderTypeId: String): Int
}
