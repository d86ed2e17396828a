/*
 * Subclasses get state-machine operations forwarded to an injected delegate, and override the
 * empty enter, exit and update hooks.
 */
package com.stripe.core.statemachine

abstract class StateHandler<S : Any, D : Any> : StateHandlerDelegate<S, D> {
    /**
     * Must be set through setDelegate before any forwarded call, or the lateinit access throws.
     */
    private lateinit var delegate: StateHandlerDelegate<S, D>

    fun setDelegate(delegate: StateHandlerDelegate<S, D>) {
        this.delegate = delegate
    }

    override fun transitionTo(to: S, reason: String?) = delegate.transitionTo(to, reason)

    override fun getData(): D = delegate.getData()

    override fun updateDataWithoutCallback(data: D) = delegate.updateDataWithoutCallback(data)
    open fun onEnter(current: D?, from: S?) {}

    open fun onExit(to: S) {}

    open fun onUpdate(new: D, old: D?) {}
}
