/*
 * Captures the nullable list-of-order-charges generic type so Gson can deserialize it.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.model.OrderCharges
import com.google.gson.reflect.TypeToken

private class TipDiscountDialogFragmentTypeToken :
    TypeToken<ArrayList<OrderCharges?>?>()
