package com.stripe.core.logging

import android.annotation.TargetApi
import android.os.Build
import android.os.DeadSystemException

internal class NoisyExceptionFilterImpl : NoisyExceptionFilter {
    /**
     * A fresh set per call, so each check starts with nothing already seen.
     */
    override fun Throwable.isNoisy(): Boolean = shouldFilterOutNoisyException(this, mutableSetOf())

    private fun shouldFilterOutNoisyException(e: Throwable?, dejaVu: MutableSet<Throwable>): Boolean {
        // The pre-N check always returns false, so the result is decided by the post-N walk.
        return shouldFilterOutNoisyExceptionPostN(e, dejaVu) || shouldFilterOutNoisyExceptionPreN(e, dejaVu)
    }

    /**
     * Pre-Android N check; never treats an exception as noisy.
     */
    private fun shouldFilterOutNoisyExceptionPreN(
        @Suppress("UNUSED_PARAMETER") e: Throwable?,
        @Suppress("UNUSED_PARAMETER") dejaVu: MutableSet<Throwable>
    ): Boolean {
        return false
    }

    /**
     * This method will walk the list of [Throwable.suppressed] and [Throwable.cause]'s to see if any are [DeadSystemException]
     *
     * @param current - the current causal link down the chain.
     * @param dejaVu - [MutableSet] of [Throwable] that have already been seen during causal traversal
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun shouldFilterOutNoisyExceptionPostN(
        current: Throwable?,
        dejaVu: MutableSet<Throwable>
    ): Boolean {
        var current = current
        while (current != null) {
            // Checked before the seen-set, so a DeadSystemException counts even when revisited.
            if (current is DeadSystemException) {
                return true // short circuit, we want to discard DeadSystemExceptions
            } else if (!dejaVu.add(current)) {
                // A link already seen ends this branch, which stops cycles in cause or suppressed
                // chains.
                return false // short circuit, element was already in the set, so we have already seen this causal link
            } else {
                // Suppressed exceptions are searched recursively, sharing the seen-set, before
                // moving on to the cause.
                current.suppressed.forEach {
                    if (shouldFilterOutNoisyException(it, dejaVu)) return true // should discard, short circuit
                }
                current = current.cause
            }
        }
        return false
    }
}
