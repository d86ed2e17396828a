package com.stripe.stripeterminal.internal.common.storage

// A callback that does nothing.
internal object EmptyCallback : () -> Unit {
    /**
     * Being a singleton object, one shared instance serves every caller.
     */
    override fun invoke() = Unit
}
