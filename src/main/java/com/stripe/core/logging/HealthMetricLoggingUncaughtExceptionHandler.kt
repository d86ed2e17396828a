/*
 * Counts uncaught exceptions as a health metric in the application domain's error scope, unless
 * the delegated noisy-exception filter flags them. The constructor builds the scoped health logger
 * once. Each uncaught exception that is not noisy then increments the uncaught_exception counter,
 * tagged with the exception class, the class in the top stack frame and the cause's class.
 */
package com.stripe.core.logging

import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.application.ApplicationDomain
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.application.ErrorScope

internal class HealthMetricLoggingUncaughtExceptionHandler(
    healthLoggerBuilder: HealthLoggerBuilder,
    filter: NoisyExceptionFilter,
) : Thread.UncaughtExceptionHandler,
    NoisyExceptionFilter by filter {

    private val healthLogger =
        healthLoggerBuilder
            .DomainedBuilder(
                ApplicationDomain::class.java,
                ApplicationDomain.Builder::class.java,
                ApplicationDomain.Builder::domain
            )
            .ScopedBuilder(
                ErrorScope::class.java,
                ErrorScope.Builder::class.java,
                ErrorScope.Builder::error_scope
            )
            .build()

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (!e.isNoisy()) {
            // An empty stack trace gives an empty classname tag, and a missing cause gives the tag
            // value "none".
            healthLogger.incrementCounter(
                tags = mapOf(
                    "type" to e.javaClass.name,
                    "classname" to (e.stackTrace.getOrNull(0)?.className ?: ""),
                    "cause" to (e.cause?.javaClass?.name ?: "none")
                )
            ) { uncaught_exception(it) }
        }
    }
}
