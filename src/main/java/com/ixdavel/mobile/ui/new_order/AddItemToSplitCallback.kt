/*
 * Invokes the callable if non-null, printing and swallowing any Exception it throws.
 */
package com.ixdavel.mobile.ui.new_order

import java.util.concurrent.Callable

suspend fun runAddItemToSplitCallback(nextThing: Callable<Void>?) {
    nextThing?.let {
        try {
            it.call()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
