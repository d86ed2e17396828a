/*
 * Drives one session start as a producer. It subscribes to the reader status listener's success
 * and error streams, then asks the connection manager to start a session on the reader. It then
 * waits until a handler closes or cancels the scope.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.Reader
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class SessionStartFlow(
  private val legacy: BbposAdapterLegacy,
  private val reader: Reader
) {
  suspend fun ProducerScope<Unit>.run() {
    // Both subscriptions exist before startSession runs, so its outcome reaches a handler.
    val successSubscription =
      legacy.readerStatusListener.sessionInitializedObservable
          .subscribe {
            SessionSuccessHandler(this).invoke(it)
          }

    val errorSubscription =
      legacy.readerStatusListener.sessionExceptionObservable
          .subscribe {
            SessionErrorHandler(this).invoke(it)
          }

    legacy.connectionManager.startSession(reader)
    legacy.update()

    // The producer stays suspended here until it is closed or cancelled, then disposes both
    // subscriptions.
    awaitClose {
      successSubscription.dispose()
      errorSubscription.dispose()
    }
  }
}
