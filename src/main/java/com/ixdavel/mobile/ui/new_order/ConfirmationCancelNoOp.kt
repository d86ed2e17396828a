/*
 * Zero-argument callback that does nothing, passed where a cancel action is required.
 */
package com.ixdavel.mobile.ui.new_order

object ConfirmationCancelNoOp : () -> Unit {
    override fun invoke() {}
}
