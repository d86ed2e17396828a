package com.ixdavel.mobile.ui.new_order

import java.util.concurrent.Callable

/**
 * Runs the optional follow-up action, printing any exception it throws.
 */
class NextActionRunner(private val nextThing: Callable<Void?>?) {
    /**
     * A null action does nothing. Any Exception from the action is printed, not rethrown, so the
     * caller carries on.
     */
    fun run() {
        if (nextThing != null) {
            try {
                nextThing.call()
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }
}
