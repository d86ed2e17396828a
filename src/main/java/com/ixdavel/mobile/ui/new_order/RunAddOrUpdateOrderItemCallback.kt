/*
 * Runs the lambda directly, letting any exception reach the caller.
 */
package com.ixdavel.mobile.ui.new_order

suspend fun runAddOrUpdateOrderItemCallback(nextMethod: () -> Unit) {
    nextMethod()
}
