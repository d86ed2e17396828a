package com.stripe.core.hardware.emv

import com.stripe.core.hardware.emv.TransactionResult.Result
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The KernelAuthNoResponseDelegate assumes that the implementing reader does NOT support providing
 * [TransactionValidationResponse]s to the device. Instead, it allows subscribers using the [TransactionListener]
 * and supplies dummy tlv so the device provides a final [TransactionResult]. It also supplies no data to
 * subscribers of the [StripeReader.authenticate] method.
 */
internal class KernelAuthNoResponseDelegate @Inject constructor() : KernelAuthDelegate() {
    /**
     * Set once the fixed auth response has been sent. While true, handleResult stops reporting
     * results other than card removal. Only reset clears it.
     */
    private var authReceived = false

    override fun handleAuthRequest(
        kernelAutomator: KernelAutomator,
        tlvBlob: String,
        callbackInterface: CombinedKernelInterface,
        transactionType: TransactionType,
        tag: String,
    ) {
        doHandleAuthRequest(
            kernelAutomator,
            tlvBlob,
            callbackInterface,
            transactionType,
            tag,
            onSuccess = { automator ->
                // Fixed auth response for readers that do not support validation: tag 8A, value "05"
                automator.kernelController.sendAuthResponse("8A023035")
                authReceived = true
            },
        )
    }

    override fun handleAuthResponse(
        automator: KernelAutomator,
        tlvBlob: String
    ): Deferred<TransactionResult?> {
        // No response is supported, so an already cancelled deferred is returned
        val canceledDeferred = CompletableDeferred<TransactionResult?>()
        // Cancelled at once, so anyone awaiting it gets a cancellation; per the base contract, the
        // final result arrives through the TransactionListener instead.
        canceledDeferred.cancel()
        return canceledDeferred
    }

    override fun handleFinalData(tlvBlob: String) {
        // This is a no-op
    }

    override fun handleResult(kernelAutomator: KernelAutomator, result: Result) {
        when (result) {
            // Card removal becomes a NO_CARD status, never a transaction result.
            Result.ICC_CARD_REMOVED -> {
                kernelAutomator.handleCardStatus(CardStatus.NO_CARD)
            }
            else -> {
                // Report the result only if no auth response was sent
                if (!authReceived) {
                    kernelAutomator.transactionListener.handleTransactionResult(TransactionResult(result, null))
                }
            }
        }

        // Every result, including card removal, idles the card. Polling restarts only when a
        // connected reader asks for removal polling; with no reader it is skipped.
        kernelAutomator.idleCard()
        if (kernelAutomator.connectedReaderProvider.get()
                ?.checkForCardBehavior == CheckForCardBehavior.POLL_FOR_CARD_REMOVAL
        ) {
            kernelAutomator.checkForInsertedCard()
        }
    }

    override fun cancel() {
    }

    override fun reset() {
        authReceived = false
    }
}
