/*
 * Forwards every Throwable it is given, unchanged, to BbposAdapterLegacy's onUnexpectedFailure.
 */
package com.stripe.stripeterminal.internal.common.adapter

internal class RegisterUnexpectedFailureHandler18(
  private val receiver: BbposAdapterLegacy
) : (Throwable) -> Unit {
  override fun invoke(
    p1: Throwable
  ) {
    receiver.onUnexpectedFailure(p1)
  }
}
