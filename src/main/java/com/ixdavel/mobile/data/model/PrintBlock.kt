package com.ixdavel.mobile.data.model

/**
 * All properties have defaults, giving a no-argument constructor; sequence starts at 0.
 */
data class PrintBlock(
    var id : String = "",
    var name : String? = null,
    var sequence : Int = 0
)
