/*
 * Suspends until the disconnect flow completes, discarding every emitted value.
 */
package com.stripe.stripeterminal.internal.common.adapter

import kotlinx.coroutines.flow.collect

internal suspend fun BbposUsbAdapterLegacy.DiscoverUsbReadersOperation.disconnectUnsafe() =
    disconnect()
        .collect()
