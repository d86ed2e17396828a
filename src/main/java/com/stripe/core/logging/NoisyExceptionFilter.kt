/*
 * Declares an extension check on Throwable that tells whether an exception counts as noisy; each
 * implementer decides.
 */
package com.stripe.core.logging

internal interface NoisyExceptionFilter {
    fun Throwable.isNoisy(): Boolean
}
