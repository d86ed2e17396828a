/*
 * Routes calls for a client logging RPC service by method name and passes each typed request to a
 * suspend handler that a subclass supplies. getMessage gives an empty request of the type a method
 * expects. handleRequest casts the incoming request to that same type and runs every logger's
 * preCallAction. It then blocks on the subclass method through runBlocking and hands the result to
 * each logger's postCallAction. The seven method-name strings must match between the two `when`
 * blocks: an unknown name gets null from getMessage and a BAD_REQUEST error from handleRequest.
 */
package com.stripe.proto.terminal.clientlogger.pub.api

import com.squareup.wire.Message
import com.stripe.core.crpcserver.CrpcRequestContext
import com.stripe.core.crpcserver.CrpcResult
import com.stripe.core.crpcserver.CrpcService
import com.stripe.proto.net.rpc.base.RpcEC
import kotlinx.coroutines.runBlocking

/**
 * Subclasses implement only the seven protected suspend methods; dispatch, casting and logger
 * hooks stay here, and the class keeps no per-call state apart from the local payload map.
 */
abstract class ClientLoggerInterface : CrpcService {
    /**
     * Service identity, kept separate from the "ClientLoggerApi" label that handleRequest passes
     * to the loggers.
     */
    override val serviceName: String = "ClientLoggerService"

    /**
     * Builds a fresh default request for each call, so no instance is shared between requests. A
     * new method must be added here and in handleRequest under the same string; for example, "foo"
     * returns null here.
     */
    override fun getMessage(method: String): Message<*, *>? =
        when (method) {
            "reportEvent" -> ReportEventRequest()
            "reportTrace" -> ReportTraceRequest()
            "reportLogEvents" -> ReportLogEventsRequest()
            "reportHealthMetric" -> ReportHealthMetricRequest()
            "reportObservabilityData" -> ReportObservabilityDataRequest()
            "createUpload" -> CreateUploadRequest()
            "completeUpload" -> CompleteUploadRequest()
            else -> null
        }

    // Each call is wrapped by the service loggers: preCallAction before, postCallAction after
    // with the payload that logger returned from preCallAction.
    @Suppress("UNCHECKED_CAST")
    override fun handleRequest(
        method: String,
        request: Message<*, *>,
        requestContext: CrpcRequestContext
    ): CrpcResult<Message<*, *>> = when (method) {
        "reportEvent" -> {
            // The cast holds only when the request matches the type getMessage gives for this
            // name. A mismatch throws ClassCastException before any logger runs.
            val typedRequest = request as ReportEventRequest
            // Pairs each logger with the payload from its preCallAction. With no loggers the map
            // is empty and the handler still runs. If one logger appears twice, toMap keeps the
            // later pair, so both postCallAction calls get the payload from its second
            // preCallAction.
            val logPayloads = loggers.map {
                it to it.preCallAction("ClientLoggerApi", method, typedRequest, requestContext)
            }.toMap()
            // Runs only after every pre-hook has returned. If the handler throws, no logger gets
            // postCallAction for this call.
            val typedResult = handleReportEvent(typedRequest, requestContext)
            // Loggers see the typed result whether it is a success or an RpcError.
            loggers.forEach { it.postCallAction("ClientLoggerApi", method, typedResult, logPayloads[it]) }
            // Unchecked cast that only widens the response type to the signature's Message<*, *>;
            // it does not convert the value.
            typedResult as CrpcResult<Message<*, *>>
        }
        "reportTrace" -> {
            // Same pre-hook, handler, post-hook order as the reportEvent branch, with this
            // method's request type and handler.
            val typedRequest = request as ReportTraceRequest
            val logPayloads = loggers.map {
                it to it.preCallAction("ClientLoggerApi", method, typedRequest, requestContext)
            }.toMap()
            val typedResult = handleReportTrace(typedRequest, requestContext)
            loggers.forEach { it.postCallAction("ClientLoggerApi", method, typedResult, logPayloads[it]) }
            typedResult as CrpcResult<Message<*, *>>
        }
        "reportLogEvents" -> {
            val typedRequest = request as ReportLogEventsRequest
            val logPayloads = loggers.map {
                it to it.preCallAction("ClientLoggerApi", method, typedRequest, requestContext)
            }.toMap()
            val typedResult = handleReportLogEvents(typedRequest, requestContext)
            loggers.forEach { it.postCallAction("ClientLoggerApi", method, typedResult, logPayloads[it]) }
            typedResult as CrpcResult<Message<*, *>>
        }
        "reportHealthMetric" -> {
            val typedRequest = request as ReportHealthMetricRequest
            val logPayloads = loggers.map {
                it to it.preCallAction("ClientLoggerApi", method, typedRequest, requestContext)
            }.toMap()
            val typedResult = handleReportHealthMetric(typedRequest, requestContext)
            loggers.forEach { it.postCallAction("ClientLoggerApi", method, typedResult, logPayloads[it]) }
            typedResult as CrpcResult<Message<*, *>>
        }
        "reportObservabilityData" -> {
            // The cast and handler must both name the observability types, or the branch fails at
            // runtime with ClassCastException.
            val typedRequest = request as ReportObservabilityDataRequest
            val logPayloads = loggers.map {
                it to it.preCallAction("ClientLoggerApi", method, typedRequest, requestContext)
            }.toMap()
            val typedResult = handleReportObservabilityData(typedRequest, requestContext)
            loggers.forEach { it.postCallAction("ClientLoggerApi", method, typedResult, logPayloads[it]) }
            typedResult as CrpcResult<Message<*, *>>
        }
        "createUpload" -> {
            val typedRequest = request as CreateUploadRequest
            val logPayloads = loggers.map {
                it to it.preCallAction("ClientLoggerApi", method, typedRequest, requestContext)
            }.toMap()
            val typedResult = handleCreateUpload(typedRequest, requestContext)
            loggers.forEach { it.postCallAction("ClientLoggerApi", method, typedResult, logPayloads[it]) }
            typedResult as CrpcResult<Message<*, *>>
        }
        "completeUpload" -> {
            val typedRequest = request as CompleteUploadRequest
            val logPayloads = loggers.map {
                it to it.preCallAction("ClientLoggerApi", method, typedRequest, requestContext)
            }.toMap()
            val typedResult = handleCompleteUpload(typedRequest, requestContext)
            loggers.forEach { it.postCallAction("ClientLoggerApi", method, typedResult, logPayloads[it]) }
            typedResult as CrpcResult<Message<*, *>>
        }
        else -> CrpcResult.RpcError(
            RpcEC.BAD_REQUEST,
            "Unable to handle RPC request, method not found: $method",
            true
        )
    }

    /**
     * runBlocking lets the synchronous handleRequest call a suspend method: the calling thread
     * waits until reportEvent returns its CrpcResult.
     */
    private fun handleReportEvent(
        request: ReportEventRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportEventResponse> = runBlocking {
        reportEvent(request, requestContext)
    }

    private fun handleReportTrace(
        request: ReportTraceRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportTraceResponse> = runBlocking {
        reportTrace(request, requestContext)
    }

    private fun handleReportLogEvents(
        request: ReportLogEventsRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportLogEventsResponse> = runBlocking {
        reportLogEvents(request, requestContext)
    }

    private fun handleReportHealthMetric(
        request: ReportHealthMetricRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportHealthMetricResponse> = runBlocking {
        reportHealthMetric(request, requestContext)
    }

    /**
     * Like the other handle methods, it holds the caller's thread for the whole suspend call, so a
     * slow implementation stalls that thread.
     */
    private fun handleReportObservabilityData(
        request: ReportObservabilityDataRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportObservabilityDataResponse> = runBlocking {
        reportObservabilityData(request, requestContext)
    }

    private fun handleCreateUpload(
        request: CreateUploadRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<CreateUploadResponse> = runBlocking {
        createUpload(request, requestContext)
    }

    private fun handleCompleteUpload(
        request: CompleteUploadRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<CompleteUploadResponse> = runBlocking {
        completeUpload(request, requestContext)
    }

    /**
     * Called inside runBlocking, so it runs on the dispatching thread unless the implementation
     * switches context. It reports failure by returning CrpcResult, since a thrown exception skips
     * the post-hooks.
     */
    protected abstract suspend fun reportEvent(
        request: ReportEventRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportEventResponse>

    protected abstract suspend fun reportTrace(
        request: ReportTraceRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportTraceResponse>

    protected abstract suspend fun reportLogEvents(
        request: ReportLogEventsRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportLogEventsResponse>

    protected abstract suspend fun reportHealthMetric(
        request: ReportHealthMetricRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportHealthMetricResponse>

    protected abstract suspend fun reportObservabilityData(
        request: ReportObservabilityDataRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<ReportObservabilityDataResponse>

    /**
     * Carries no shared state to completeUpload; any link between the two calls must travel in the
     * messages or live in the subclass.
     */
    protected abstract suspend fun createUpload(
        request: CreateUploadRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<CreateUploadResponse>

    /**
     * Last of the abstract handlers; a new RPC needs a method like this, a handle wrapper, and
     * entries in both `when` blocks.
     */
    protected abstract suspend fun completeUpload(
        request: CompleteUploadRequest,
        requestContext: CrpcRequestContext
    ): CrpcResult<CompleteUploadResponse>
}
