/*
 * A no-op action: invoking it does nothing and returns Unit.
 */
package com.stripe.stripeterminal.internal.common.adapter

internal object EndBatteryInfoPolling : () -> Unit {
  override fun invoke() {
  }
}
