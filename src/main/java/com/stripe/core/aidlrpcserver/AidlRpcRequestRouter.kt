/*
 * Routes each RpcRequest to the message handler that handlerMapper picks by service name, passing
 * the method, a request context and the raw content bytes. It also registers and clears update
 * listeners on those handlers. Each update from a message handler becomes a new RpcRequest for the
 * same service, which goes to the registered callback handler, and that handler's RpcResponse is
 * returned to the message handler.
 */
package com.stripe.core.aidlrpcserver

import com.stripe.core.stripeterminal.log.Log
import com.stripe.proto.net.rpc.base.RpcRequest
import com.stripe.proto.net.rpc.base.RpcResponse
import okio.ByteString.Companion.toByteString

internal class AidlRpcRequestRouter(
    private val handlerMapper: ServiceHandlerMapper,
    private val logger: Log
) : AidlRpcRequestHandler {

    @Throws(AidlRequestException::class)
    override fun handleRequest(
        callingPackageName: String?,
        rpcRequest: RpcRequest
    ): RpcResponse {
        val messageHandler = handlerMapper.messageHandlerFromServiceName(rpcRequest.service)
        // Exceptions from the lookup or from the message handler propagate to the caller. The
        // content ByteString is converted to a plain ByteArray for the handler.
        return messageHandler.handleMessage(rpcRequest.method, aidlRequestContextFromRpcRequest(callingPackageName, rpcRequest), rpcRequest.content.toByteArray())
    }

    override fun setCallbackHandler(
        callingPackageName: String?,
        service: String,
        handler: AidlRpcCallbackHandler
    ) {
        logger.d(
            "setting update listener",
            "callingPackage", callingPackageName,
            "service", service
        )
        handlerMapper.messageHandlerFromServiceName(service).setUpdateListener(
            object : AidlRpcMessageHandler.Listener {
                // Each update gets a fresh id from AidlRpcUtils.requestId() and the service
                // captured at registration. The method and content come from the update.
                override fun onUpdate(method: String, content: ByteArray): RpcResponse {
                    val request = RpcRequest(
                        id = AidlRpcUtils.requestId(),
                        service = service,
                        method = method,
                        content = content.toByteString(),
                    )
                    return handler.handleCallback(request)
                }
            }
        )
    }

    override fun clearCallbackHandler(callingPackageName: String?, service: String) {
        logger.d(
            "clearing update listener",
            "callingPackage", callingPackageName,
            "service", service
        )
        // The listener is cleared on the handler for the service. callingPackageName is only
        // logged.
        handlerMapper.messageHandlerFromServiceName(service).clearUpdateListener()
    }
}
