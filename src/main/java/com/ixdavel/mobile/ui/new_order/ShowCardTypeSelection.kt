/*
 * Forwards directly to the manager's card type selection and adds no logic of its own.
 */
package com.ixdavel.mobile.ui.new_order

fun showCardTypeSelection(
    manage: OrderPaymentManage
) {
    manage.cardTypeSelectionForPayment()
}
