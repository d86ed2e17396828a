package com.ixdavel.mobile.ui.new_order

// Lambda for edit product callback — takes the NewOrder reference directly.
class EditProductCallback(private val newOrder: NewOrder) : () -> Unit {
    /**
     * Usable wherever a () -> Unit is expected; each call runs fetchOffline(false).
     */
    override fun invoke() {
        newOrder.fetchOffline(false)
    }
}
