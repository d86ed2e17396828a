package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.Reader
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull

internal class SessionStartRunner(
  private val operation: BbposAdapterLegacy.StartSessionOperation,
  private val hardwareReader: Reader,
  private val legacy: BbposAdapterLegacy
) {
  suspend fun run() {
        // A failed session start is reported through setException; the operation is still completed below.
        operation.startSession(hardwareReader).catch {
          SessionFailureHandler(operation).handle(it)
        }.firstOrNull()
        operation.set(Unit)
      
    // Reached after success or reported failure, so the operation ends either way.
    legacy.connectionManager.endOperation()
    legacy.update()
  }
}
