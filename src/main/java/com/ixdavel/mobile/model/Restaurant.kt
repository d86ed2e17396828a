package com.ixdavel.mobile.model

/**
 * The restaurant kept in the preferences.
 */
data class Restaurant(
    var id: String? = null
)
