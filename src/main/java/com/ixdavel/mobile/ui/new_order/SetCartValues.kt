/*
 * Rebuilds the cart's charge rows and refreshes the total labels from NewOrder's current cart
 * figures. The list is cleared and then refilled in a fixed order: subtotal always, then voucher,
 * discount, gratuity, service charge and delivery charge, each only when its amount is positive.
 * The charges adapter is notified once at the end so the list redraws. The order must be non-null.
 */
package com.ixdavel.mobile.ui.new_order

import android.util.Log
import android.view.View
import com.ixdavel.mobile.model.OrderCharges
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.ui.base.MyApp.df

fun NewOrder.setCartValues(itemCount: Int) {


    // Clearing first keeps repeated calls from stacking duplicate rows.
    orderCharges.clear()
    orderCharges.add(
        OrderCharges(
            "Subtotal",
            MyApp.df.format(cartSubTotal)
        )
    )
    // Both total views show the grand total. The bottom layout is shown only when the grand total
    // is above zero, so a total of 0 hides it.
    tvCartTotal?.setText(currencySymbol + df.format(cartGrandTotal))
    tvCartTotalDiscount?.setText(currencySymbol + df.format(cartGrandTotal))
    if (cartGrandTotal > 0f) {
        clBottomLayout?.visibility = View.VISIBLE
    } else {
        clBottomLayout?.visibility = View.GONE
    }
    txtCartGrandTotalValue.text=MyApp.currencySymbol+MyApp.df.format(cartGrandTotal)
    // This label shows the item count passed in, not an amount.
    txtCartGrandTotal.text=itemCount.toString()

    // Both the done flag and a positive amount are needed. For example, a finished voucher of 0
    // adds no row.
    if (voucherPaymentDone && voucherPaymentDoneAmount > 0f) {
        orderCharges.add(
            OrderCharges(
                "Voucher",
                MyApp.df.format(voucherPaymentDoneAmount)
            )
        )
    }
    // Discount, gratuity and service charge each add a row only when above 0, so a value of 0
    // leaves no row.
    if (cartDiscount > 0f) {
        orderCharges.add(
            OrderCharges(
                "Discount",
                MyApp.df.format(cartDiscount)
            )
        )
        if (autoDiscountApplied && displayDiscount != null) {
            if (!Validators.isNullOrEmpty(displayDiscount!!.value)) {
                if (displayDiscount!!.value.equals("yes", ignoreCase = true)) {
                    runOnUiThread(Runnable { })
                }
            }
        }
    }
    if (cartGratuity > 0f) {
        orderCharges.add(
            OrderCharges(
                "Gratuity",
                MyApp.df.format(cartGratuity)
            )
        )
    }
    if (cartServiceCharge > 0f) {
        orderCharges.add(
            OrderCharges(
                "Service Charge",
                MyApp.df.format(cartServiceCharge)
            )
        )
        if (serviceChargeAutoMode) {

        }
    }

    // The delivery charge is read from the order itself rather than from a cart field, and order!!
    // throws if no order is set.
    if (order!!.delivery_charge > 0f) {
        Log.e("order.deliverycharge", "" + order!!.delivery_charge)
        orderCharges.add(
            OrderCharges(
                "Delivery Charge",
                MyApp.df.format(order!!.delivery_charge)
            )
        )
        if (deliveryChargeTypeOption != null) {
            if (deliveryChargeTypeOption!!.value.equals("manual")) {
                Log.e(
                    "order.deliverycharge",
                    "" + deliveryChargeTypeOption
                )
            }
        }
        var customerAddress: String? = ""
        if (order!!.customer != null) {
            if (order!!.customer!!.house_no != null) {
                customerAddress = order!!.customer!!.house_no
            }
        }
        if (order!!.customer != null) {
            customerAddress += (" ," + order!!.customer!!.street
                    + " ," + order!!.customer!!.country)
        }
        if (order!!.customer != null) {
            customerAddress =
                order!!.customer!!.name + " (" + order!!.customer!!.mobile + ")"
        }

    }
    // The adapter is notified once, after every row is in place.
    chargesAdapter?.notifyDataSetChanged()

}
