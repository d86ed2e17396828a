package com.ixdavel.mobile.data.dao

import com.ixdavel.mobile.data.model.OrderPayment

/**
 * Payments of orders; an Int is a local key (_id, _order_id, _order_split_id), a String a server
 * id. Implemented by the given OrderPaymentDao_Impl, so Room does not generate one (no @Dao).
 */
interface OrderPaymentDao {
    fun insert(orderPayment: OrderPayment): Long

    fun insertMultiple(orderPayments: List<OrderPayment>)

    fun delete(orderPayment: OrderPayment)

    fun update(orderPayment: OrderPayment)

    fun deletePaymentMethodPayment(orderId: Int, paymentMethodId: String?)

    fun deleteAll(orderId: String?)

    fun deleteAll(orderId: Int)

    fun updateSplitIds(orderId: Int, intSplitId: Int, splitId: String?)

    fun updateOrderId(intOderId: Int, orderId: String?)

    fun list(orderId: Int): List<OrderPayment>

    fun list(orderId: String?): List<OrderPayment>

    fun listBySplit(splitId: Int): List<OrderPayment>

    fun listBySplit(splitId: String?): List<OrderPayment>

    fun view(paymentId: Int): OrderPayment?

    fun view(paymentId: String?): OrderPayment?

    fun findByMethod(orderId: Int, methodId: String?): OrderPayment?

    fun findVoucher(voucherId: String?, methodId: String?): OrderPayment?

    fun getTotalPaidAmount(orderId: Int): Float

    fun getSplitTotalPaidAmount(orderId: Int, splitId: Int): Float

    fun deleteOtherIdsButNotThis(orderId: Int, ids: List<String?>)
}
