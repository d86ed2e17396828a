package com.stripe.core.scheduling

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.delay

object IoExecutor {

    private const val TAG = "IoExecutor"

    /**
     * Executes the given [block] with retry logic based on the specified [retryScheme].
     *
     * @param retryScheme The scheme for how to adjust the delay between retries (default: CONSTANT).
     * @param retryAttempts The total number of attempts, including the final one (default: 10).
     * @param initialDelayMs The initial delay in milliseconds before the first retry (default: 250).
     * @param maxDelayMs The maximum delay in milliseconds between retries (default: Long.MAX_VALUE).
     * @param factor The factor used to adjust the delay after each retry, depending on the scheme
     * (default: 0 for CONSTANT, 250 for LINEAR, 2 for EXPONENTIAL).
     * @param retryIf A lambda that determines whether to validate the result. If the result fails validation, it is
     * treated as a failed attempt, and a retry is attempted. Result validation will not occur on the final attempt.
     * @param block The function to execute and retry if necessary.
     *
     * @return The result of the [block] if execution succeeds or if retries are exhausted.
     */
    suspend fun <T> tryWithBackoff(
        retryScheme: RetryScheme = RetryScheme.CONSTANT,
        retryAttempts: Int = 10,
        initialDelayMs: Long = 250,
        maxDelayMs: Long = Long.MAX_VALUE,
        factor: Long = when (retryScheme) {
            // The default depends on retryScheme, so passing only a scheme gives that scheme's
            // usual step.
            RetryScheme.CONSTANT -> 0
            RetryScheme.LINEAR -> 250
            RetryScheme.EXPONENTIAL -> 2
        },
        retryIf: (T) -> T? = { it },
        block: () -> T
    ): T {
        var currentDelay = initialDelayMs
        // Only retryAttempts - 1 guarded tries run here, and the last call below is unguarded, so
        // its exceptions reach the caller. With retryAttempts of 1 or less, block runs once with
        // no retry.
        repeat(retryAttempts - 1) {
            try {
                val result = block()
                val validatedResult = retryIf(result)
                // A null from retryIf counts as a failed attempt. With the default retryIf, a null
                // result from block also triggers a retry.
                if (validatedResult != null) {
                    return validatedResult
                } else {
                    // Simulate failure if validation fails
                    throw IOException("Result validation failed")
                }
            } catch (e: Exception) {
                Log.w(TAG, e)
            }

            delay(currentDelay)
            // The delay grows after each wait. With the defaults, LINEAR waits 250, 500, 750 ms
            // and EXPONENTIAL waits 250, 500, 1000 ms.
            currentDelay = calculateNextRetryDelay(retryScheme, maxDelayMs, currentDelay, factor)
        }

        // Last attempt without validation
        return block()
    }

    /**
     * Calculates the next retry delay based on the specified [retryScheme].
     *
     * @param retryScheme The scheme that determines how the delay should change after each retry.
     * @param maxDelay The maximum allowable delay.
     * @param currentDelay The current delay value.
     * @param factor The factor used for adjusting the delay based on the scheme.
     * @return The new delay for the next retry.
     */
    fun calculateNextRetryDelay(
        retryScheme: RetryScheme,
        maxDelay: Long,
        currentDelay: Long,
        factor: Long
    ): Long = when (retryScheme) {
        // CONSTANT ignores both factor and maxDelay.
        RetryScheme.CONSTANT -> currentDelay
        RetryScheme.LINEAR -> (currentDelay + factor).coerceAtMost(maxDelay)
        RetryScheme.EXPONENTIAL -> (currentDelay * factor).coerceAtMost(maxDelay)
    }

    enum class RetryScheme {
        CONSTANT,
        LINEAR,
        EXPONENTIAL
    }
}
