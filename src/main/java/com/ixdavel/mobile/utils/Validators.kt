/*
 * isNullOrEmpty is true for null, for empty text and for text made only of whitespace.
 */
package com.ixdavel.mobile.utils

object Validators {
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value == null || value.trim().isEmpty()
}
