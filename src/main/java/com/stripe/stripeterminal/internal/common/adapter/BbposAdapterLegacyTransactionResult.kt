package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.emv.TransactionResult

/**
 * Accepts a transaction result and ignores it.
 */
internal val BbposAdapterLegacyTransactionResult = { _: TransactionResult.Result -> }
