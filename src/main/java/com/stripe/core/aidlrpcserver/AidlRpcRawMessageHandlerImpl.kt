/*
 * Decodes raw request bytes from an AIDL caller into an RpcRequest, passes it to the request
 * handler and sends the encoded RpcResponse back through the caller's listener. Each stage is
 * reported to a metric taken from the observer: received, then start, then complete. Errors in
 * decoding and handling become RpcResponse values with error codes and are not thrown back to the
 * caller. setUpdateListener wraps a caller's update listener so that callbacks from the server
 * side get the same id filling, metrics and error mapping. RpcProcessingResult carries the
 * response plus an optional cause for the metric.
 */
package com.stripe.core.aidlrpcserver

import android.os.RemoteException
import com.stripe.core.aidlrpc.AidlRpcListener
import com.stripe.core.aidlrpc.AidlRpcUpdateListener
import com.stripe.core.stripeterminal.log.Log
import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcEC
import com.stripe.proto.net.rpc.base.RpcRequest
import com.stripe.proto.net.rpc.base.RpcResponse

internal class AidlRpcRawMessageHandlerImpl(
    private val aidlRpcRequestHandler: AidlRpcRequestHandler,
    private val callbackFactory: AidlRpcCallbackHandlerFactory,
    private val observer: RequestHandlerObserver,
    private val logger: Log
) : AidlRpcRawMessageHandler {

    override fun makeRequest(
        callingPackageName: String?,
        request: ByteArray,
        listener: AidlRpcListener
    ) {
        // The metric is taken before decoding so that a request that cannot be parsed is still
        // counted, as a pre-processing failure.
        val metric = observer.onReceived(callingPackageName)
        val rpcRequest = try {
            RpcRequest.ADAPTER.decode(request).normalize()
        } catch (t: Throwable) {
            metric.onPreProcessingFailure("deserialization")
            logger.e(t)

            // The request id is unknown here, so the reply uses request_id 0 and reports
            // INVALID_REQUEST through application_ec, while rpc_ec stays RPC_OK.
            listener.onComplete(
                RpcResponse(
                    request_id = 0,
                    rpc_ec = RpcEC.RPC_OK,
                    application_ec = ApplicationEC.INVALID_REQUEST,
                    debug_message = "Failed to parse request with error: ${t.message}"
                ).encode()
            )
            // Returning here keeps undecodable input away from the request handler and the start
            // metric.
            return
        }

        metric.onStart(rpcRequest)

        // normalize copies the request id into a response that left request_id at 0, so with
        // request id 42 and response id 0 the caller gets 42.
        val result = try {
            aidlRpcRequestHandler.handleRequest(callingPackageName, rpcRequest)
                .normalize(rpcRequest)
                .toResult()
        } catch (e: AidlRequestException) {
            logger.e(e)
            RpcResponse(
                request_id = rpcRequest.id,
                rpc_ec = RpcEC.RPC_OK,
                application_ec = ApplicationEC.SERVER_ERROR,
                debug_message = "An unexpected error has occurred: ${e.message}"
            ).toResult()
        } catch (t: Throwable) {
            logger.e(t)
            RpcResponse(
                request_id = rpcRequest.id,
                rpc_ec = RpcEC.RPC_OK,
                application_ec = ApplicationEC.SERVER_ERROR,
                debug_message = "An unknown error has occurred: ${t.message}"
            ).toResult(t)
        }

        // Only a Failure result passes a cause to the metric; for Success the cause is null.
        metric.onComplete(rpcRequest, result.response, (result as? RpcProcessingResult.Failure)?.cause)

        // Delivery goes across the binder and can fail, for example with RemoteException; all such
        // errors are logged and swallowed so makeRequest does not throw.
        try {
            listener.onComplete(result.response.encode())
        } catch (e: RemoteException) {
            logger.e(e)
        } catch (t: Throwable) {
            logger.e(t)
        }
    }

    /**
     * This method takes AidlRpcUpdateListener and it is wrapped into AidlRpcCallbackHandler to invoke it eventually.
     */
    override fun setUpdateListener(
        callingPackageName: String?,
        service: String,
        updateListener: AidlRpcUpdateListener
    ) {
        try {
            // The callback handler from the factory sends update content to the caller's
            // updateListener.
            val handler = callbackFactory.create(service) { content -> updateListener.onUpdate(content) }
            val wrappedHandler = object : AidlRpcCallbackHandler {
                override fun handleCallback(request: RpcRequest): RpcResponse {
                    val metric = observer.onCallbackStart(callingPackageName)

                    // The normalized request is used for metrics and response ids, but the handler
                    // below still receives the original request.
                    val normalizedRequest = request.normalize()
                    metric.onStart(normalizedRequest)

                    val result =  try {
                        handler.handleCallback(request)
                            .normalize(normalizedRequest)
                            .toResult()
                    } catch (e: RemoteException) {
                        logger.e(e)
                        RpcResponse(
                            request_id = normalizedRequest.id,
                            rpc_ec = RpcEC.RPC_ERROR,
                            debug_message = "Failed to make AIDL request with error: ${e.message}"
                        ).toResult()
                    } catch (t: Throwable) {
                        logger.e(t)
                        RpcResponse(
                            request_id = normalizedRequest.id,
                            rpc_ec = RpcEC.RPC_OK,
                            application_ec = ApplicationEC.SERVER_ERROR,
                            debug_message = "An unknown error has occurred: ${t.message}"
                        ).toResult(t)
                    }
                    metric.onComplete(normalizedRequest, result.response, (result as? RpcProcessingResult.Failure)?.cause)
                    return result.response
                }
            }
            // Any Exception while building or registering the handler is logged and not rethrown.
            aidlRpcRequestHandler.setCallbackHandler(callingPackageName, service, wrappedHandler)
        } catch (e: Exception) {
            logger.e("failed to set update listener", e)
        }
    }

    /**
     * Wrapper for clearCallbackHandler
     */
    override fun clearUpdateListener(callingPackageName: String?, service: String) {
        try {
            aidlRpcRequestHandler.clearCallbackHandler(callingPackageName, service)
        } catch (e: Exception) {
            logger.e("failed to clear update listener", e)
        }
    }

    /**
     * An id of 0 is treated as unset and replaced with a fresh id from AidlRpcUtils.requestId().
     */
    private fun RpcRequest.normalize(): RpcRequest {
        return if (id == 0L) {
            copy(id = AidlRpcUtils.requestId())
        } else this
    }

    /**
     * A response id of 0 is filled from the request. Any other value is kept as it is.
     */
    private fun RpcResponse.normalize(request: RpcRequest): RpcResponse {
        return if (request_id == 0L) {
            copy(request_id = request.id)
        } else {
            this
        }
    }

    /**
     * A null cause gives Success. Otherwise the result is a Failure holding the cause.
     */
    private fun RpcResponse.toResult(
        failureCause: Throwable? = null
    ) = if (failureCause == null) {
        RpcProcessingResult.Success(this)
    } else {
        RpcProcessingResult.Failure(this, failureCause)
    }

    private sealed class RpcProcessingResult {
        abstract val response: RpcResponse

        data class Success(
            override val response: RpcResponse,
        ) : RpcProcessingResult()

        data class Failure(
            override val response: RpcResponse,
            val cause: Throwable
        ) : RpcProcessingResult()
    }
}
