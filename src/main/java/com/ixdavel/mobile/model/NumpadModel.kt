package com.ixdavel.mobile.model

/**
 * A key of the amount pad: a digit, a blank key or the delete key.
 */
data class NumpadModel(
    var number: Int = 0,
    var isBlankNumber: Boolean = false,
    var isDelete: Boolean = false
)
