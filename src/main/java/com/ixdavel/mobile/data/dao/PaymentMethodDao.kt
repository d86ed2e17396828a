/*
 * Room DAO that stores payment methods, reads them by id, and totals recorded payments per method
 * name across every order.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixdavel.mobile.data.model.DaoReportNameTotalValue
import com.ixdavel.mobile.data.model.PaymentMethod

/**
 * Payment methods, and the paid totals per method name for the dashboard.
 */
@Dao
interface PaymentMethodDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRows(paymentMethods: List<PaymentMethod>)

    /**
     * A null list throws NullPointerException.
     */
    fun insertMultiple(paymentMethods: List<PaymentMethod>?) = insertRows(paymentMethods!!)

    /**
     * An empty ids list matches nothing and returns an empty list, and ids with no row are simply
     * absent.
     */
    @Query("SELECT * FROM PaymentMethod WHERE id IN (:ids)")
    fun list(ids: List<String>): List<PaymentMethod>?

    @Query("SELECT * FROM PaymentMethod WHERE id = :id")
    fun view(id: String): PaymentMethod?

    @Query("SELECT payment_method_name AS name, SUM(amount) AS value FROM OrderPayment GROUP BY payment_method_name")
    fun totalOrders(): List<DaoReportNameTotalValue>?
}
