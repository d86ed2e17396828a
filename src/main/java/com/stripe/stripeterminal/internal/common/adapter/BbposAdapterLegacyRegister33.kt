/*
 * Wraps a BbposAdapterLegacy as a one-argument (Throwable) -> Unit callback, so each failure
 * reported through it reaches that adapter's onUnexpectedFailure.
 */
package com.stripe.stripeterminal.internal.common.adapter

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to [BbposAdapterLegacy.onUnexpectedFailure].
 */
internal class BbposAdapterLegacyRegister33(adapter: BbposAdapterLegacy) :
    FunctionReferenceImpl(
        1,
        adapter,
        BbposAdapterLegacy::class.java,
        "onUnexpectedFailure",
        "onUnexpectedFailure(Ljava/lang/Throwable;)V",
        0
    ),
    (Throwable) -> Unit {
    /**
     * The receiver is the adapter bound at construction, so the cast holds and the throwable is
     * forwarded as is.
     */
    override fun invoke(p0: Throwable) {
        (receiver as BbposAdapterLegacy).onUnexpectedFailure(p0)
    }
}
