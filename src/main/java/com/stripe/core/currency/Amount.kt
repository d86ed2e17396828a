package com.stripe.core.currency

import com.neovisionaries.i18n.CurrencyCode
import java.util.Locale

/**
 * This holds an amount of money (e.g. 123 USD).
 *
 * @property value is the integral amount represented in the smallest unit of the currency (e.g. cents for USD).
 * @property currencyCode is a char code representation of [currency] (as its [lowercase] name).
 */
data class Amount(val value: Long, val currency: CurrencyCode) {
    /**
     * Blank strings become USD. Any other code that CurrencyCode does not know throws
     * IllegalArgumentException.
     */
    constructor(value: Long, currencyCode: String) : this(value, currencyFor(currencyCode))

    /**
     * Locale.US keeps the result independent of the device locale, e.g. USD always gives "usd".
     */
    val currencyCode: String
        get() = currency.name.lowercase(Locale.US)

    private companion object {
        private fun currencyFor(currencyCode: String): CurrencyCode {
            return when {
                currencyCode.isNotBlank() -> {
                    // Matching ignores case, so "usd" and "USD" give the same currency.
                    CurrencyCode.getByCodeIgnoreCase(currencyCode)
                        ?: throw IllegalArgumentException("Unsupported currency $currencyCode")
                }
                else -> {
                    // A blank currency code defaults to USD.
                    CurrencyCode.USD
                }
            }
        }
    }
}
