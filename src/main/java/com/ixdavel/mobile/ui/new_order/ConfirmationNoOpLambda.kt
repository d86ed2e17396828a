/*
 * Zero-argument callback that does nothing, usable wherever a confirmation action is required.
 */
package com.ixdavel.mobile.ui.new_order

object ConfirmationNoOpLambda : () -> Unit {
    override fun invoke() {}
}
