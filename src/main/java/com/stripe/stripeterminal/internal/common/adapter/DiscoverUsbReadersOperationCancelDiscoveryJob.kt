/*
 * Cancels the discovery job and suspends until it completes; a null job is skipped.
 */
package com.stripe.stripeterminal.internal.common.adapter

import kotlinx.coroutines.cancelAndJoin

internal suspend fun BbposUsbAdapterLegacy.DiscoverUsbReadersOperation.cancelDiscoveryJob() =
    discoveryJob?.cancelAndJoin()
