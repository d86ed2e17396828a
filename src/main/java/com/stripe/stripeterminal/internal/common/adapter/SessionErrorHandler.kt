/*
 * Ends a session-start producer when the reader reports a ReaderException.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.status.ReaderException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope

internal class SessionErrorHandler(
  private val scope: ProducerScope<Unit>
) {
  fun invoke(
    it: ReaderException
  ) {
    // The producer scope is cancelled with the reader exception's message, and the exception
    // itself is kept as the cause.
    scope.cancel(CancellationException(it.message, it))
  }
}
