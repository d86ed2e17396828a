package com.stripe.stripeterminal.internal.common.adapter

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

/**
 * Stops USB and emits once the reader reports it is disconnected; the regular
 * disconnect handler is suspended meanwhile and restored on close.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ProducerScope<Unit>.disconnectProducer(
    adapter: BbposUsbAdapterLegacy
) {
    // Subscribe before stopUsb so a disconnect raised during the stop is not missed.
    val subscription =
        adapter.readerStatusListener.readerDisconnectObservable.subscribe {
            trySendBlocking(Unit)
            close()
        }

    adapter.removeReaderDisconnectHandler()
    adapter.deviceController.stopUsb()

    // Runs on close or cancellation, so the regular handler is restored even if no disconnect
    // event arrives.
    awaitClose {
        subscription.dispose()
        adapter.registerReaderDisconnectHandler()
    }
}
