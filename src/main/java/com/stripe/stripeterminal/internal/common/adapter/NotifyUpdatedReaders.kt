package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.Reader

/**
 * Notifies [BbposUsbAdapterLegacy.DiscoverUsbReadersOperation.listener] of an updated
 * list of readers
 *
 * @param returnList the updated [List] of [Reader]s
 */
private fun notifyUpdatedReaders(
    operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    returnList: List<Reader>,
    legacy: BbposUsbAdapterLegacy
) {
    // A throw from the listener goes to onUnexpectedFailure and never reaches the caller.
    try {
        operation.listener.onUpdateDiscoveredReaders(returnList)
    } catch (e: Exception) {
        // Unexpected if [DiscoverUsbReadersOperation.listener.onUpdateDiscoveredReaders] throws;
        // report it instead of propagating the exception.
        legacy.onUnexpectedFailure(e)
    }
}
