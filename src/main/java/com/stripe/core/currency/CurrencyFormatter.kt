package com.stripe.core.currency

import com.neovisionaries.i18n.CurrencyCode
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import javax.inject.Inject

/**
 * A class responsible formatting the display of an amount and currency.
 *
 * This is an injected class.
 */
class CurrencyFormatter @Inject constructor() {

    /**
     * Formats the given amount in the given [currency] into a string
     * (e.g. 1.54 USD). The [locale] defines how the string is displayed. If not provided, the default locale is used.
     */
    fun format(amount: Long, currency: CurrencyCode, locale: Locale? = null) =
        format(amount, currency.name, currency.minorUnit, locale)

    /**
     * @see [format]
     */
    fun format(
        amount: Amount,
        locale: Locale? = null
    ) = format(amount.value, amount.currency, locale)

    /**
     * Formats the given amount in the given [currencyCode] into a string
     * (e.g. 1.54 USD). The [locale] defines how the string is displayed. If not provided, the default locale is used.
     */
    fun format(amount: Long, currencyCode: String, decimals: Int, locale: Locale? = null): String {
        // A negative decimal count is treated as zero decimals.
        val cleanedDecimals = if (decimals < 0) 0 else decimals
        val bigDecimalAmount = BigDecimal.valueOf(amount)
        // Moves from the smallest unit to the major unit, e.g. 154 with 2 decimals gives 1.54.
        val amount = bigDecimalAmount.movePointLeft(cleanedDecimals)
        val negative = amount.signum() == -1 // signum == -1 when negative

        return try {
            (locale?.let { NumberFormat.getCurrencyInstance(it) } ?: NumberFormat.getCurrencyInstance()).apply {
                currency = Currency.getInstance(currencyCode)
            }.format(amount.abs())
        } catch (e: IllegalArgumentException) {
            // Currency.getInstance rejects unknown codes. The fallback puts the upper-cased code
            // before the plain number, e.g. "XYZ 1.54".
            val fixedCurrency = currencyCode.uppercase(Locale.ROOT)
            "$fixedCurrency ${amount.abs()}"
        }.let {
            // The sign is removed before formatting and added back as a leading "-", so the
            // locale's negative pattern is never used.
            if (negative) "-$it" else it
        }
    }
}
