/*
 * Sends a batch of proxy spans to the client logger API on the IO dispatcher. It checks network
 * availability first, then converts the spans, and builds a ReportTraceRequest only when at least
 * one span was converted. The API response is mapped to a Dispatcher result.
 */
package com.stripe.core.clientlogger

import com.stripe.core.batchdispatcher.Dispatcher
import com.stripe.core.dagger.IO
import com.stripe.core.dagger.IsNetworkAvailable
import com.stripe.proto.api.gator.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.api.ClientLoggerApi
import com.stripe.proto.terminal.clientlogger.pub.api.ReportTraceRequest
import dagger.Lazy
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class ClientLoggerTraceDispatcher internal constructor(
  @IO private val io: CoroutineDispatcher,
  private val api: Lazy<ClientLoggerApi>,
  @IsNetworkAvailable private val isNetworkAvailable: Provider<Boolean>
) : Dispatcher {

  override suspend fun dispatch(batch: List<ProxySpanPb>): Dispatcher.Result = withContext(io) {
    // When no network is available, the method answers Retry before any conversion or API call.
    if (!isNetworkAvailable.get()) {
      return@withContext Dispatcher.Result.Retry
    }

    // Converts the spans to the clientlogger proto type, dropping any that cannot be converted.
    val proxyTraces = batch.mapNotNull { it.toClientLoggerProxySpanPb() }
    // An empty batch, or one where no span converts, yields Drop and sends no request.
    if (proxyTraces.isEmpty()) {
      return@withContext Dispatcher.Result.Drop
    }

    return@withContext ReportTraceRequest(proxyTraces).let {
      api.get().reportTrace(it)
    }.toResult()
  }
}
