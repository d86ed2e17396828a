/*
 * Lets a state handler move the machine to another state, with an optional reason, and read or
 * replace the shared data.
 */
package com.stripe.core.statemachine

interface StateHandlerDelegate<S : Any, D : Any> {
    fun transitionTo(to: S, reason: String? = null)

    fun getData(): D

    fun updateDataWithoutCallback(data: D)
}
