/*
 * On session initialization, sends one Unit to the producer's channel and then closes it.
 */
package com.stripe.stripeterminal.internal.common.adapter

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class SessionSuccessHandler(
  private val scope: ProducerScope<Unit>
) {
  fun invoke(
    it: Unit
  ) {
    scope.trySendBlocking(Unit)
      scope.close()
  }
}
