/*
 * Holds an error body's message text, null until set and mutable.
 */
package com.ixdavel.mobile.utils

data class ErrorResponse(var message: String? = null)
