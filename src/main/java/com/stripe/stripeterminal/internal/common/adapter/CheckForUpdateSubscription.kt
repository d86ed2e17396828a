/*
 * Handles the target version that the reader reports during an update check. It acts only while a
 * check-for-update operation is in progress. A present version becomes a ReaderSoftwareUpdate for
 * the given reader and is sent to the producer channel. An absent one is recorded as an error on
 * the operation. The channel is closed afterward in every case.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.Optional
import com.stripe.core.hardware.updates.ReaderVersion
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.makers.ReaderSoftwareUpdateMaker
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

internal class CheckForUpdateSubscription(
    private val legacy: BbposAdapterLegacy,
    private val reader: Reader,
    private val flow: ProducerScope<ReaderSoftwareUpdate?>,
    private val operation: BbposAdapterLegacy.CheckForUpdateOperation,
) : (Optional<ReaderVersion>) -> Unit {
    override fun invoke(targetVersion: Optional<ReaderVersion>) {
        if (legacy.operationInProgress is BbposAdapterLegacy.CheckForUpdateOperation) {
            when (targetVersion) {
                is Optional.Present -> {
                    val newVersion = ReaderSoftwareUpdateMaker.create(reader, targetVersion.value)
                    flow.trySendBlocking(newVersion)
                }
                is Optional.Absent -> {
                    operation.setException(
                        TerminalException(
                            TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                            "No target version returned"
                        )
                    )
                }
            }
        }
        // Runs even when another operation is in progress, so a collector ends without a value
        // instead of waiting.
        flow.close()
    }

}
