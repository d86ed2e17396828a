package com.ixdavel.mobile.model

/**
 * A deposit type of the business, kept in the preferences.
 */
data class DepositType(
    var id: String? = null,
    var name: String? = null
)
