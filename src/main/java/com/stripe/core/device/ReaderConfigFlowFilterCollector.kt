package com.stripe.core.device

import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

/**
 * Decorator for the passed in FlowCollector [collector], which will only pass on pairs whose first value is non-empty
 *
 */
class ReaderConfigFlowFilterCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // A value that is not a Pair, or whose first item is not a String, throws
        // ClassCastException.
        val pair = value as Pair<String, *>
        val code = pair.first
        if (code.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
