package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.status.ReaderEvent

/**
 * Matches only the card removed reader event.
 */
internal val BbposAdapterLegacyCardRemovalEvent = { it: ReaderEvent ->
    it == ReaderEvent.CARD_REMOVED
}
