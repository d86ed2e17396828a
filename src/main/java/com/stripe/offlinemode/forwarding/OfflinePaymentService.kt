package com.stripe.offlinemode.forwarding

import com.stripe.core.logging.Trace.Context
import com.stripe.core.restclient.RestResponse
import com.stripe.proto.model.offline_mode.OfflinePaymentIntentRequest.PaymentIntentRequestType
import com.stripe.proto.model.rest.ErrorWrapper
import com.stripe.proto.model.rest.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException

/**
 * Client used to forward offline payment intent requests.
 */
interface OfflinePaymentService : AuthTokenListener {

    /**
     * Forward a payment intent request to its endpoint and wait for the response.
     *
     * @param endpoint The URL to forward in the request.
     * @param body The request body.
     * @param headers Header parameters; auth, etc.
     * @return The [RestResponse] with either a [PaymentIntent] or an [ErrorWrapper]
     * @throws TerminalException if the payment forwarding fails
     */
    @Throws(TerminalException::class)
    suspend fun forward(
        endpoint: String,
        body: List<Pair<String, String>>,
        headers: Map<String, String>,
        type: PaymentIntentRequestType,
        traceContext: Context
    ): RestResponse<PaymentIntent, ErrorWrapper>
}
