/*
 * Returns the fragment's arguments bundle. It throws IllegalStateException naming the fragment
 * when no arguments were set.
 */
package com.ixdavel.mobile.ui.order_history

import androidx.fragment.app.Fragment

fun Fragment.arguments() = arguments ?: throw IllegalStateException(
    "Fragment $this has null arguments"
)
