/*
 * Fetches one battery reading from the reader and completes the pending operation with it by
 * passing it to operation.set.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

internal class ReaderBatteryInfoFetch(
  private val operation: BbposAdapterLegacy.RequestReaderBatteryInfoOperation,
  private val legacy: BbposAdapterLegacy
) {
  suspend fun run() {
    // first() suspends until the callbackFlow emits, then stops collecting it; it throws if the
    // flow completes without emitting.
    val readerBatteryInfo: ReaderBatteryInfo =
      callbackFlow(
          readerBatteryInfoFlowBlock(legacy)
        )
        .first()
    operation.set(readerBatteryInfo)
  }
}
