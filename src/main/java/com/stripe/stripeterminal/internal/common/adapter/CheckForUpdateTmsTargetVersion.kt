/*
 * Bridges the reader's update callbacks into a producer channel. It subscribes a version handler
 * and an exception handler, asks the reader to check for updates, then suspends until the channel
 * closes.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<ReaderSoftwareUpdate?>.emitTmsTargetVersion(
    legacy: BbposAdapterLegacy,
    reader: Reader,
    operation: BbposAdapterLegacy.CheckForUpdateOperation
) {
    val updateSubscription = legacy.updateListener.readerTargetVersionObservable.subscribe(
        CheckForUpdateSubscription(legacy, reader, this, operation)
    )

    val exceptionSubscription = legacy.readerStatusListener.readerExceptionObservable.subscribe(CheckForUpdateExceptionSubscription(this))
    legacy.readerUpdateController.checkForUpdates()

    // Both subscriptions go to the cleanup that awaitClose runs on close or cancellation.
    awaitClose(CheckForUpdateCleanup(updateSubscription, exceptionSubscription))
}
