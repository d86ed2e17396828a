package com.ixdavel.mobile.model

/**
 * A day header in the transactions list, with an optional total.
 */
data class Header(
    var title: String? = null,
    var total: String? = null
)
