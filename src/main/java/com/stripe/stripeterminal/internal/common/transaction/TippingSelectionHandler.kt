/*
 * Runs the tip-selection step. On entry it checks the amount, its currency and the reader
 * configuration. It then looks up the tipping config for the amount's currency code, validates it
 * against the amount, and asks the reader to show the tip choices. Any missing piece or invalid
 * config falls back to COLLECT. Later updates wait for a tip result in the summary. A chosen tip
 * is stored in the transaction repository before moving to COLLECT, while no tip or a failure
 * moves to COLLECT without changing the amount.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.currency.Amount
import com.stripe.core.hardware.ReaderController
import com.stripe.core.hardware.tipping.LegacyNoTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelectionFailure
import com.stripe.core.transaction.SettingsRepository
import com.stripe.core.transaction.TransactionRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class TippingSelectionHandler @Inject constructor(
    private val readerController: ReaderController,
    private val transactionRepository: TransactionRepository,
    private val settingsRepository: SettingsRepository,
) : TransactionStateHandler() {

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        val readerConfiguration = current?.summary?.readerConfiguration
        val amount = current?.summary?.amount
        // Each early return skips tipping entirely and goes straight to collection, so a missing
        // value never blocks payment.
        if (amount == null) {
            transitionTo(TransactionState.COLLECT, "Unexpected null amount")
            return
        }

        val currencyCode = amount.currency
        if (currencyCode == null) {
            transitionTo(TransactionState.COLLECT, "Unexpected null currency")
            return
        }

        if (readerConfiguration == null) {
            transitionTo(TransactionState.COLLECT, "Unexpected null readerConfiguration")
            return
        }

        // The config is keyed by amount.currencyCode, so a currency with no entry skips tipping.
        val tippingConfig = settingsRepository.tippingConfig.localized_tipping_config[amount.currencyCode]
        if (tippingConfig == null) {
            transitionTo(TransactionState.COLLECT, "localizedTippingConfig = null. no tipping config for this locale")
            return
        }
        // These branches only log the config kind, trying fixed percentage first, then fixed
        // amount, then smart tip. They do not affect what follows.
        if (tippingConfig.fixed_percentage != null) {
            LOGGER.i("Processing fixed percentage tip")
        } else if (tippingConfig.fixed_amount != null) {
            LOGGER.i("Processing fixed amount tip")
        } else if (tippingConfig.smart_tip != null) {
            LOGGER.i("Processing smart tip")
        }
        val tipConfigResult = com.stripe.core.hardware.tipping.generateValidatedConfig(tippingConfig, amount)
        LOGGER.i("Tip config result: $tipConfigResult")
        // Any result other than InvalidTipConfig is passed to the reader as the validated config.
        when (tipConfigResult) {
            is com.stripe.core.hardware.tipping.InvalidTipConfig ->
                transitionTo(TransactionState.COLLECT, "Invalid tip config. Reason: ${tipConfigResult.reason}")
            else -> readerController.startTippingSelection(readerConfiguration, tipConfigResult)
        }
    }

    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        // Updates without a tip result return with no transition, so the handler keeps waiting on
        // the reader.
        val tipSelectionResult = data.summary?.tipSelectionResult ?: return
        val amount = data.summary?.amount
        val currencyCode = amount?.currency

        when (tipSelectionResult) {
            is LegacyTipSelected -> {
                if (currencyCode == null) {
                    transitionTo(TransactionState.COLLECT, "Unexpected null currencyCode")
                    return
                }

                // The tip takes the sale's currency, since the result carries only the tip amount.
                val tipAmount = Amount(tipSelectionResult.tipsAmount, currencyCode)
                // The tip is saved before the state changes, so the amount is already set when
                // COLLECT is entered.
                transactionRepository.setAmountTip(tipAmount)
                transitionTo(TransactionState.COLLECT, "Tip selected by customer")
            }
            is LegacyNoTipSelected -> transitionTo(TransactionState.COLLECT, "No tip selected by customer")
            is LegacyTipSelectionFailure -> transitionTo(TransactionState.COLLECT, "Error while selecting a tip - ${tipSelectionResult.tippingSelectionFailureReason}")
        }
    }
}
