package com.ixdavel.mobile.model

/**
 * An entry of the order options menu.
 */
data class CustomMenuItem(
    var title: String? = null,
    var key: String? = null,
    var icon: Int = 0
)
