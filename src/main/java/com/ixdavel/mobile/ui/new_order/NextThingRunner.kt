/*
 * Runs the optional follow-up and returns its result, or null when there is none.
 */
package com.ixdavel.mobile.ui.new_order

import java.util.concurrent.Callable

fun runNextThing(nextThing: Callable<Void>?): Void? = nextThing?.call()
