/*
 * Collects battery info from the reader through a producer channel. Handlers for battery info,
 * exceptions and device-busy events are subscribed before the battery request is sent. The
 * producer then suspends until the channel closes.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<ReaderBatteryInfo?>.emitReaderBatteryInfo(legacy: BbposAdapterLegacy) {
    val subscription = legacy.readerStatusListener.readerBatteryInfoObservable.subscribe(
        RequestReaderBatteryInfoSubscription(this)
    )
    val exceptionSubscription =
        legacy.readerStatusListener.readerExceptionObservable.subscribe(
            RequestReaderBatteryInfoExceptionSubscription(this)
        )

    val deviceBusySubscription = legacy.readerStatusListener.readerDeviceBusyObservable.subscribe(
        RequestReaderBatteryInfoDeviceBusySubscription(legacy, this)
    )

    legacy.readerInfoController.requestReaderBatteryInfo()
    // All three subscriptions go to the cleanup run on close or cancellation.
    awaitClose(RequestReaderBatteryInfoCleanup(subscription, exceptionSubscription, deviceBusySubscription))
}
