/*
 * Runs the supplied callback once, directly, and returns when it returns.
 */
package com.ixdavel.mobile.ui.new_order

private suspend fun updateCustomerNextMethod(nextMethod: () -> Unit) {
    nextMethod()
}
