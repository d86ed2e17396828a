/*
 * Records the clicked payment method in a shared reference holder, so whoever created the holder
 * reads the latest choice.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.PaymentMethod
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import kotlin.jvm.internal.Ref

class CartCheckoutPaymentMethodClickListener(private val selectedPaymentMethod: Ref.ObjectRef<PaymentMethod>) : RecyclerViewItemClickListener {
    override fun onItemClick(position: Int, data: Any?) {
        // The row data must be a non-null PaymentMethod, or the cast throws.
        selectedPaymentMethod.element = data as PaymentMethod
    }
}
