package com.ixdavel.mobile.utils

object Links {
    /** Splits a comma-separated setting value into its trimmed, non-empty entries. */
    @JvmStatic
    fun splitCommaList(value: String?): List<String> =
        value.toNonNullString().split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
