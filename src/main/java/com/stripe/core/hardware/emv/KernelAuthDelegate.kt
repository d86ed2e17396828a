package com.stripe.core.hardware.emv

import android.util.Log
import com.stripe.core.hardware.emv.TransactionResult.Result
import kotlinx.coroutines.Deferred

internal abstract class KernelAuthDelegate {
    /**
     * Forward the EMV blob to the AuthListener. Any subclasses that override this method _must_
     * call [doHandleAuthRequest]
     */
    abstract fun handleAuthRequest(
        kernelAutomator: KernelAutomator,
        tlvBlob: String,
        callbackInterface: CombinedKernelInterface,
        transactionType: TransactionType,
        tag: String,
    )

    protected fun doHandleAuthRequest(
        kernelAutomator: KernelAutomator,
        tlvBlob: String,
        callbackInterface: CombinedKernelInterface,
        transactionType: TransactionType,
        tag: String,
        onSuccess: (KernelAutomator) -> Unit = {},
    ) {
        // An unparseable blob ends as a device failure and the listener never receives an auth
        // request.
        val tlvMap = TlvMap.toTlvMap(tlvBlob)
        if (tlvMap == null) {
            Log.w(tag, "EMV blob was unable to be parsed")
            sendTransactionFailure(kernelAutomator, callbackInterface)
            return
        }
        // 9F39: POS entry mode
        val value = tlvMap["9F39"]
        // Only entry modes 05, 07 and 91 are accepted. Any other value, including an absent tag,
        // fails the transaction.
        val interfaceType = when (value) {
            "05" -> InterfaceType.CONTACT
            "07" -> InterfaceType.CONTACTLESS
            "91" -> InterfaceType.CONTACTLESS
            else -> null
        }
        if (interfaceType == null) {
            Log.w(tag, "Received unknown entry mode of $value")
            sendTransactionFailure(kernelAutomator, callbackInterface)
            return
        }
        val authRequest = AuthRequest(
            transactionType = transactionType,
            interfaceType = interfaceType,
            cardBrand = tlvMap.getSourceType(),
            tlvBlob = tlvBlob,
            callbackInterface = callbackInterface,
        )
        // The listener gets the original blob unchanged alongside the parsed interface type and
        // card brand.
        kernelAutomator.transactionListener.handleAuthRequest(authRequest)
        // Runs only after the listener has the request, and never on either failure path, so
        // subclass success work is skipped on bad input.
        onSuccess(kernelAutomator)
    }

    /**
     * Reports DEVICE_FAILURE with no data first, then cancels the kernel callback so the kernel
     * stops waiting for an auth response.
     */
    private fun sendTransactionFailure(kernelAutomator: KernelAutomator, callbackInterface: CombinedKernelInterface) {
        kernelAutomator.transactionListener
            .handleTransactionResult(
                TransactionResult(
                    Result.DEVICE_FAILURE,
                    null
                )
        )

        callbackInterface.cancel()
    }

    /**
     * Called in order to send the authorization response back to the kernel.
     *
     * Returns a Deferred. If the implementing subclass is capable
     * of supplying a transaction result, then that result should be given
     * to subscribers via the deferred, and null should be supplied to any
     * [TransactionListener] passed to the [StripeReader] created.
     * In this scenario, the reader would callback to the validator
     * designated to do any final data validation.
     *
     * If the implementing subclass is not capable of ever giving a full transaction
     * result, then it should return a CompletableDeferred that is
     * in a cancelled state. In this condition, the final transaction result
     * should come back via the [TransactionListener].
     */
    abstract fun handleAuthResponse(
        automator: KernelAutomator,
        tlvBlob: String
    ): Deferred<TransactionResult?>

    /**
     * Pass final tag data back to the device
     */
    abstract fun handleFinalData(tlvBlob: String)

    /**
     * Called when transaction just finished. We can setup reading
     * another card, inform the delegate of any clean up work, etc
     */
    abstract fun handleResult(kernelAutomator: KernelAutomator, result: Result)

    /**
     * Reset any internal state
     */
    abstract fun reset()

    abstract fun cancel()
}
