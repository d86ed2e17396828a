package com.ixdavel.mobile.model

/**
 * What the logged-in staff user may do; each feature is allowed when its actions.list is true.
 */
data class EposUserPermission(
    var addons: Permission? = null,
    var cancel_order: Permission? = null,
    var cancel_order_after_payment: Permission? = null,
    var customer_info: Permission? = null,
    var delete_order: Permission? = null,
    var discount: Permission? = null,
    var gratutity: Permission? = null,
    var misc: Permission? = null,
    var modify: Permission? = null,
    var order_option: Permission? = null,
    var pay_bill: Permission? = null,
    var payment_link_history: Permission? = null,
    var split_bill: Permission? = null
) {
    data class Permission(var actions: Actions = Actions())

    data class Actions(var list: Boolean = false)
}
