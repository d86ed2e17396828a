/*
 * Returns the first update emitted by the operation's target-version flow, or null when the flow
 * completes empty. An emitted null looks the same to the caller.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun CoroutineScope.checkForUpdateFirst(
    operation: BbposAdapterLegacy.CheckForUpdateOperation,
    reader: Reader
): ReaderSoftwareUpdate? {
    return operation.checkTmsTargetVersion(reader)
        .firstOrNull()
}
