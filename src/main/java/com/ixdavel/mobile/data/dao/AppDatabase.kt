/*
 * Declares the Room database: the entity list fixes its tables, and each getter hands out the DAO
 * for one area of the data. Room generates the subclass that implements the abstract getters,
 * while the order payment DAO is built here from a hand-written class. The schema is version 1
 * with no exported schema file. Changing any listed entity therefore means raising the version and
 * giving Room a migration or a destructive fallback, or Room refuses to open the database.
 */
package com.ixdavel.mobile.data.dao

import androidx.room.Database
import androidx.room.RoomDatabase
import com.ixdavel.mobile.data.model.Addon
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Discount
import com.ixdavel.mobile.data.model.Floor
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.OrderSplit
import com.ixdavel.mobile.data.model.OrderStatuses
import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.data.model.PrintBlock
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.data.model.ProductAddon
import com.ixdavel.mobile.data.model.ProductIngredient
import com.ixdavel.mobile.data.model.Reservation
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.data.model.Voucher
import com.ixdavel.mobile.model.OrderExternalPayment
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.model.User

/**
 * The local database. orderPaymentDao() hands out the given OrderPaymentDao_Impl. Room refuses nullable
 * parameters on @Insert/@Update/@Delete, so the DAOs' nullable forms that the callers use delegate to non-null ones.
 */
@Database(
    entities = [Order::class, OrderItem::class, OrderItemAddon::class, OrderItemIngredient::class,
        OrderPayment::class, OrderSplit::class, OrderStatuses::class, OrderExternalPayment::class,
        Customer::class, Reservation::class, Voucher::class, Table::class, TableStatus::class,
        Floor::class, Category::class, Product::class, ProductAddon::class, ProductIngredient::class,
        Addon::class, Discount::class, PaymentMethod::class, PrepLocation::class, PrintBlock::class,
        SiteSetting::class, User::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * by lazy builds the DAO on the first orderPaymentDao() call and returns that same instance
     * afterwards; Kotlin's default lazy is synchronized, so concurrent first calls still build
     * only one.
     */
    private val orderPaymentDao: OrderPaymentDao by lazy { OrderPaymentDao_Impl(this) }

    fun orderPaymentDao(): OrderPaymentDao = orderPaymentDao

    /**
     * Room supplies the body of each abstract getter from here down to voucherDao.
     */
    abstract fun addonDao(): AddonDao
    abstract fun categoryDao(): CategoryDao
    abstract fun customerDao(): CustomerDao
    abstract fun discountDao(): DiscountDao
    abstract fun emptyPulledDao(): EmptyPulledDao
    abstract fun floorDao(): FloorDao
    abstract fun orderDao(): OrderDao
    /**
     * OrderExternalPayment, SiteSetting and User come from the model package rather than
     * data.model, yet they are tables here like the rest.
     */
    abstract fun orderExternalPaymentDao(): OrderExternalPaymentDao
    abstract fun orderItemAddonDao(): OrderItemAddonDao
    abstract fun orderItemDao(): OrderItemDao
    abstract fun orderItemIngredientDao(): OrderItemIngredientDao
    abstract fun orderSplitDao(): OrderSplitDao
    abstract fun orderStatuesDao(): OrderStatuesDao
    abstract fun paymentMethodDao(): PaymentMethodDao
    abstract fun prepLocationDao(): PrepLocationDao
    abstract fun printBlockDao(): PrintBlockDao
    abstract fun productAddonDao(): ProductAddonDao
    abstract fun productDao(): ProductDao
    abstract fun productIngredientDao(): ProductIngredientDao
    abstract fun reservationDao(): ReservationDao
    abstract fun siteSettingDao(): SiteSettingDao
    abstract fun tableDao(): TableDao
    abstract fun tableStatusDao(): TableStatusDao
    abstract fun userDao(): UserDao
    abstract fun voucherDao(): VoucherDao
}
