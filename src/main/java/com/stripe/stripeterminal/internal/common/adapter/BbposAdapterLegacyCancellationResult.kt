package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.status.CancellationType

/**
 * Accepts a cancellation result and ignores it.
 */
internal val BbposAdapterLegacyCancellationResult = { _: CancellationType -> }
