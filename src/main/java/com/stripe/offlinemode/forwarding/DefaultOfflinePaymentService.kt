/*
 * Sends one offline payment intent request to the server and returns the parsed PaymentIntent or
 * error. forward turns the header map into OkHttp headers and the key/value pairs into a
 * form-encoded body. It then maps the request type to the health-log stage type and hands
 * everything to the inherited post method, which this class relies on for the HTTP call, logging
 * and tracing.
 */
package com.stripe.offlinemode.forwarding

import com.squareup.moshi.Moshi
import com.stripe.core.dagger.Mainland
import com.stripe.core.logging.HealthLogger
import com.stripe.core.logging.Trace.Context
import com.stripe.core.logging.TraceLogger
import com.stripe.core.restclient.RestClient.BaseUrlProvider
import com.stripe.core.restclient.RestResponse
import com.stripe.offlinemode.helpers.OfflineConfigHelper
import com.stripe.proto.model.offline_mode.OfflinePaymentIntentRequest.PaymentIntentRequestType
import com.stripe.proto.model.rest.ErrorWrapper
import com.stripe.proto.model.rest.PaymentIntent
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.OfflineDomain
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.StageScope
import javax.inject.Inject
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient

/**
 * Rest client that forwards offline payment intent requests using the OkHttpClient directly.
 */
internal class DefaultOfflinePaymentService @Inject constructor(
    moshi: Moshi,
    client: OkHttpClient,
    @Mainland baseUrlProvider: BaseUrlProvider,
    offlineConfigHelper: OfflineConfigHelper,
    logger: HealthLogger<OfflineDomain, OfflineDomain.Builder, StageScope, StageScope.Builder>,
    traceLogger: TraceLogger
) : OfflineRestService(
    moshi = moshi,
    baseUrlProvider = baseUrlProvider,
    okHttpClient = client,
    offlineConfigHelper = offlineConfigHelper,
    logger = logger,
    traceLogger = traceLogger
), OfflinePaymentService {

    override suspend fun forward(
        endpoint: String,
        body: List<Pair<String, String>>,
        headers: Map<String, String>,
        type: PaymentIntentRequestType,
        traceContext: Context
    ): RestResponse<PaymentIntent, ErrorWrapper> {
        // The parameters are shadowed on purpose, so later lines only see the converted OkHttp
        // types and cannot pass the raw map or list to post by mistake.
        val headers = headers.toHeaders()
        val body = body.toFormBody()
        val errorResponse = ErrorWrapper()
        // The `when` covers both enum values, so it is exhaustive without an else branch. A
        // process request is logged as a confirm stage.
        val requestType = when (type) {
            PaymentIntentRequestType.CREATE_PAYMENT_INTENT -> StageScope.RequestType.CREATE_PAYMENT_INTENT
            PaymentIntentRequestType.PROCESS_PAYMENT_INTENT -> StageScope.RequestType.CONFIRM_PAYMENT_INTENT
        }
        // A new ErrorWrapper is built on each call rather than shared. The unnamed null argument
        // sits in its declared position, which Kotlin needs when mixing named and positional
        // arguments.
        return post(
            headers = headers,
            body = body,
            endpoint = endpoint,
            errorResponse = errorResponse,
            successResponseClass = PaymentIntent::class.java,
            null,
            requestType = requestType,
            traceContext = traceContext
        )
    }

    /**
     * Pairs are added in list order and repeated keys are kept as separate fields. An empty list
     * gives an empty form body.
     */
    private fun List<Pair<String, String>>.toFormBody(): FormBody {
        return FormBody.Builder().apply {
            forEach { add(it.first, it.second) }
        }.build()
    }
}
