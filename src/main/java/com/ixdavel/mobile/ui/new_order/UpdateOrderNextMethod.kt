/*
 * Invokes the given callback a single time, right away, then returns.
 */
package com.ixdavel.mobile.ui.new_order

private suspend fun updateOrderNextMethod(nextMethod: () -> Unit) {
    nextMethod()
}
