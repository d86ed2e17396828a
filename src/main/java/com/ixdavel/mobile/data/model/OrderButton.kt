package com.ixdavel.mobile.data.model

/**
 * A button offered on an order, with its title and action key.
 */
data class OrderButton(
    var title: String? = null,
    var key: String? = null
)
