package com.ixdavel.mobile.model

/**
 * This device as registered with the business.
 */
data class Device(
    var id: String? = null,
    var name: String? = null,
    var device_id: String? = null,
    var status: String? = null,
    var disabled: Boolean = false
)
