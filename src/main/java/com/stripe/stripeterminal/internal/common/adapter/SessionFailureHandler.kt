/*
 * Turns any failure during session start into a TerminalException and sets it on the pending
 * StartSessionOperation.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.TerminalException

internal class SessionFailureHandler(
  private val operation: BbposAdapterLegacy.StartSessionOperation
) {
  fun handle(
    e: Throwable
  ) {
    // Only e.message is copied into the new exception; e itself is not attached as its cause.
    operation.setException(
      TerminalException(
        TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
        "Session initialization failed: ${e.message}"
      )
    )
  }
}
