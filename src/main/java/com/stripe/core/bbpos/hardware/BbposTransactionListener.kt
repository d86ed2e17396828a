package com.stripe.core.bbpos.hardware

import com.stripe.bbpos.sdk.CardData
import com.stripe.bbpos.sdk.CheckCardMode
import com.stripe.bbpos.sdk.CheckCardResult
import com.stripe.bbpos.sdk.DisplayText
import com.stripe.bbpos.sdk.PinData
import com.stripe.bbpos.sdk.PinEntryResult
import com.stripe.bbpos.sdk.PinEntrySource
import com.stripe.bbpos.sdk.TransactionResult
import com.stripe.core.bbpos.hardware.api.AmountInputResult
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter
import com.stripe.core.bbpos.hardware.emv.CheckCardModeConverter
import com.stripe.core.hardware.Reader
import com.stripe.core.hardware.dagger.BluetoothUsbPinPadReaders
import com.stripe.core.hardware.emv.CardStatus
import com.stripe.core.hardware.emv.CheckForCardBehavior
import com.stripe.core.hardware.emv.CombinedKernelInterface
import com.stripe.core.hardware.emv.ConfigurationListener
import com.stripe.core.hardware.emv.Confirmation
import com.stripe.core.hardware.magstripe.MagStripeReadFailure
import com.stripe.core.hardware.magstripe.MagStripeReadSuccess
import com.stripe.core.hardware.magstripe.MagstripeTransactionListener
import com.stripe.core.hardware.status.ReaderDisplayMessage
import com.stripe.core.hardware.status.ReaderEvent
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.core.hardware.tipping.LegacyNoTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelectionFailure
import com.stripe.core.hardware.tipping.LegacyTipSelectionResult
import com.stripe.core.hardware.tipping.TippingSelectionFailureReason
import com.stripe.core.stripeterminal.log.Log
import dagger.Lazy
import javax.inject.Provider

/**
 * Receives the results of read transactions from the BBPOS reader, passing that information
 * along to the kernel and reader status listeners and issuing some commands to the hardware.
 */
class BbposTransactionListener
/**
 * The constructor arguments configurationListener, bbposReaderInfoFactory and discoveryFilter are
 * handed only to BbposControllerListener, while readerStatusListener is both stored and passed up.
 * readerController is Lazy, and it is resolved only in the CANCELED_OR_TIMEOUT branch of
 * onReturnTransactionResult. connectedReaderProvider is queried inside each callback that needs
 * it, so it reflects the reader connected at that moment, which may be null.
 */
constructor(
    private val readerController: Lazy<BbposReaderController>,
    private val magstripeListener: MagstripeTransactionListener,
    private val kernelInterface: CombinedKernelInterface,
    configurationListener: ConfigurationListener,
    private val readerStatusListener: ReaderStatusListener,
    private val connectedReaderProvider: Provider<Reader?>,
    bbposReaderInfoFactory: BbposReaderInfoFactory,
    discoveryFilter: BbposBluetoothDiscoveryFilter
) :
    BbposControllerListener(
        readerStatusListener,
        configurationListener,
        bbposReaderInfoFactory,
        discoveryFilter
    ) {

    companion object {
        /**
         * One logger is shared by every instance, and most callbacks log their name and main
         * argument at info level.
         */
        private val LOGGER = Log.getLogger(BbposTransactionListener::class.java)
    }

    // The mode is converted and reported to the status listener before the kernel is reset, so
    // each new wait for a card starts the kernel from a clean state.
    override fun onWaitingForCard(checkCardMode: CheckCardMode) {
        LOGGER.i("onWaitingForCard $checkCardMode")
        val configuration =
            CheckCardModeConverter.toReaderConfiguration(checkCardMode)
        readerStatusListener.handleRequestReaderConfiguration(configuration)
        kernelInterface.reset()
    }

    // The cancellation is reported and the kernel is reset whatever isSuccess says; the flag is
    // only logged.
    override fun onReturnCancelCheckCardResult(isSuccess: Boolean) {
        LOGGER.i("onReturnCancelCheckCardResult $isSuccess")
        readerStatusListener.handleCancellation()
        kernelInterface.reset()
    }

    // Insert and remove events are sent to the status listener first, and then the result is
    // routed to the kernel or the magstripe listener by type. USE_ICC_CARD and MANUAL_PAN_ENTRY
    // are only logged, and any type not listed is ignored.
    override fun onReturnCheckCardResult(checkCardResult: CheckCardResult.Type, cardData: CardData) {
        LOGGER.i("onReturnCheckCardResult $checkCardResult")
        val reader = connectedReaderProvider.get()
        // With no connected reader the comparison is null against the enum, which gives false, so
        // inserted or non-ICC results then trigger no kernel polling.
        val shouldPoll = reader?.checkForCardBehavior == CheckForCardBehavior.POLL_FOR_CARD_REMOVAL
        notifyReaderStatusListener(checkCardResult)

        when (checkCardResult) {
            CheckCardResult.Type.NO_CARD -> {
                kernelInterface.handleCardStatus(CardStatus.NO_CARD)
            }
            CheckCardResult.Type.INSERTED_CARD -> {
                // INSERTED_CARD and NOT_ICC take the same action: the kernel is asked to check for
                // an inserted card only when polling for removal is configured.
                if (shouldPoll) kernelInterface.checkForInsertedCard()
            }
            CheckCardResult.Type.NOT_ICC -> {
                if (shouldPoll) kernelInterface.checkForInsertedCard()
            }
            // Handle mag stripe reads
            CheckCardResult.Type.BAD_SWIPE -> {
                magstripeListener.handleReadResult(
                    MagStripeReadFailure(MagStripeReadFailure.FailureType.BAD_SWIPE)
                )
            }
            CheckCardResult.Type.MSR -> {
                // The fields are copied into locals so the null check below smart-casts them to
                // non-null for the MagStripeReadSuccess constructor.
                val encTrack2 = cardData.encTrack2
                val ksn = cardData.ksn
                val maskedPan = cardData.maskedPan
                val expiryDate = cardData.expiryDate
                val serviceCode = cardData.serviceCode
                // Two failure types are possible here. If any of the five fields is null, the
                // result is MSR_FAILURE. If all are present but encTrack2 or ksn is empty, the
                // result is BAD_SWIPE. For example, ksn null gives MSR_FAILURE, while ksn "" with
                // every other field set gives BAD_SWIPE. maskedPan, expiryDate and serviceCode may
                // be empty and still produce a success.
                if (
                    encTrack2 != null &&
                        ksn != null &&
                        maskedPan != null &&
                        expiryDate != null &&
                        serviceCode != null
                ) {
                    val result =
                        if (encTrack2.isNotEmpty() && ksn.isNotEmpty()) {
                            MagStripeReadSuccess(
                                encTrack2,
                                ksn,
                                maskedPan,
                                expiryDate,
                                serviceCode
                            )
                        } else {
                            MagStripeReadFailure(MagStripeReadFailure.FailureType.BAD_SWIPE)
                        }

                    magstripeListener.handleReadResult(result)
                } else {
                    LOGGER.w("Magstripe read was missing one or more required values")
                    magstripeListener.handleReadResult(
                        MagStripeReadFailure(MagStripeReadFailure.FailureType.MSR_FAILURE)
                    )
                }
            }
            // A magnetic head failure is reported with the same MSR_FAILURE type as a read that is
            // missing fields, and not as BAD_SWIPE.
            CheckCardResult.Type.MAG_HEAD_FAIL -> {
                magstripeListener.handleReadResult(
                    MagStripeReadFailure(MagStripeReadFailure.FailureType.MSR_FAILURE)
                )
            }
            CheckCardResult.Type.USE_ICC_CARD -> {
                // this callback should be deprecated
                LOGGER.w("Received USE_ICC_CARD, which should be deprecated")
            }
            CheckCardResult.Type.MANUAL_PAN_ENTRY -> {
                LOGGER.w("Received MANUAL_PAN_ENTRY, which should not be used")
            }
            CheckCardResult.Type.CARD_NOT_SUPPORTED -> {
                // An unsupported card is reported as BAD_SWIPE as well.
                magstripeListener.handleReadResult(
                    MagStripeReadFailure(MagStripeReadFailure.FailureType.BAD_SWIPE)
                )
            }
            else -> {}
        }
    }

    // The kernel receives the application list before the status listener is told, and the status
    // listener gets only the fact of the request, not the list.
    override fun onRequestSelectApplication(appList: List<String>) {
        LOGGER.i("onRequestSelectApplication")
        kernelInterface.handleApplicationSelectionRequest(appList)
        readerStatusListener.handleApplicationSelectionRequest()
    }

    // This follows the same order as application selection: the kernel first, then the status
    // listener.
    override fun onRequestSelectAccountType() {
        LOGGER.i("onRequestSelectAccountType")
        kernelInterface.handleAccountTypeSelectionRequest()
        readerStatusListener.handleAccountTypeSelectionRequest()
    }

    // Only the kernel is told, and the status listener gets no event for final confirmation.
    override fun onRequestFinalConfirm() {
        LOGGER.i("onRequestFinalConfirm")
        kernelInterface.handleFinalConfirmationRequest()
    }

    // An empty TLV string is dropped, so in that case the kernel receives no authorization request
    // at all.
    override fun onRequestOnlineProcess(tlv: String) {
        LOGGER.i("onRequestOnlineProcess")
        if (tlv.isNotEmpty()) {
            kernelInterface.handleAuthRequest(tlv)
        }
    }

    // Non-empty batch TLV goes to the kernel as final data, and an empty string is ignored.
    override fun onReturnBatchData(tlv: String) {
        LOGGER.i("onReturnBatchData")
        if (tlv.isNotEmpty()) {
            kernelInterface.handleFinalData(tlv)
        }
    }

    override fun onReturnReversalData(tlv: String) {
        LOGGER.i("onReturnReversalData")
        if (tlv.isNotEmpty()) {
            // Reversal data is handled the same way as batch data.
            kernelInterface.handleFinalData(tlv)
        }
    }

    // The SDK result is translated once, and that one value feeds both the status listener and the
    // kernel. The kernel's handleResult is skipped for NOT_ICC, which sends a card status instead,
    // and for CANCELED_OR_TIMEOUT, which refreshes the reader instead.
    override fun onReturnTransactionResult(result: TransactionResult.Type) {
        LOGGER.i("onReturnTransactionResult $result")
        val emvResult = BbposTranslation.toTransactionResult(result)

        // The name is fully qualified because the imported SDK TransactionResult has the same
        // simple name. When the card is removed, the CARD_REMOVED event is sent before the
        // transaction result itself.
        if (emvResult == com.stripe.core.hardware.emv.TransactionResult.Result.ICC_CARD_REMOVED) {
            readerStatusListener.handleReaderEvent(ReaderEvent.CARD_REMOVED)
        }

        // The status listener receives every translated result, including the two types that never
        // reach the kernel's handleResult.
        readerStatusListener.handleTransactionResult(emvResult)

        when (result) {
            TransactionResult.Type.NOT_ICC -> {
                // Notify kernel of card removal.
                kernelInterface.handleCardStatus(CardStatus.NO_CARD)
            }
            // This is the only place the Lazy controller is resolved; in this branch the kernel
            // gets neither a result nor a reset.
            TransactionResult.Type.CANCELED_OR_TIMEOUT -> {
                // Forcibly refresh the reader connection.
                readerController.get().refresh()
            }
            else -> kernelInterface.handleResult(emvResult)
        }
    }

    // The method picks at most one display message and, for some texts, also tells the kernel
    // about a result or card status. The message is delivered after the when, and for
    // PRESENT_CARD_AGAIN the kernel reset comes after that delivery.
    override fun onRequestDisplayText(displayText: DisplayText, displayTextLanguage: String) {
        LOGGER.i("onRequestDisplayText $displayText")
        // The message stays null, so nothing is displayed, for PROCESSING,
        // INSERT_SWIPE_OR_TRY_ANOTHER_CARD and every ignored text.
        var message: ReaderDisplayMessage? = null
        when (displayText) {

            // Tap
            DisplayText.CTL_TRANSACTION_LIMIT_EXCEEDED -> {
                // Exceeding the contactless limit both shows TRY_ANOTHER_CARD and ends the kernel
                // with CONTACTLESS_LIMIT_EXCEEDED.
                message = ReaderDisplayMessage.TRY_ANOTHER_CARD
                kernelInterface.handleResult(com.stripe.core.hardware.emv.TransactionResult.Result.CONTACTLESS_LIMIT_EXCEEDED)
            }

            // Insert
            DisplayText.PROCESSING -> {
                // PROCESSING is treated as a card insertion: the event goes to the status listener
                // and the kernel is told the card is processing, with no display message.
                readerStatusListener.handleReaderEvent(ReaderEvent.CARD_INSERTED)
                kernelInterface.handleCardStatus(CardStatus.CARD_PROCESSING)
            }
            DisplayText.NOT_ICC_CARD -> {
                // A card that is not an ICC card is marked as not working in the kernel, and the
                // user is asked to try another read method.
                message = ReaderDisplayMessage.TRY_ANOTHER_READ_METHOD
                kernelInterface.handleCardStatus(CardStatus.CARD_NOT_WORKING)
            }

            // Both
            DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE -> {
                message = ReaderDisplayMessage.CHECK_MOBILE_DEVICE
                kernelInterface.handleResult(com.stripe.core.hardware.emv.TransactionResult.Result.CHECK_MOBILE_DEVICE)
            }
            DisplayText.INSERT_OR_SWIPE_CARD -> {
                message = ReaderDisplayMessage.INSERT_OR_SWIPE_CARD
                kernelInterface.handleResult(com.stripe.core.hardware.emv.TransactionResult.Result.INSERT_OR_SWIPE_REQUIRED)
            }
            DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD -> {
                val connectedReader = connectedReaderProvider.get()
                // firmwareCanHandleSelection must be exactly true. With a null reader or a false
                // flag this text does nothing at all, with no message and no kernel call.
                val isFirmWareSelection = connectedReader?.firmwareCanHandleSelection == true
                if (isFirmWareSelection)
                    kernelInterface.handleResult(com.stripe.core.hardware.emv.TransactionResult.Result.INSERT_OR_SWIPE_REQUIRED)
            }
            DisplayText.CTL_NO_EMV_APPS -> {
                // The failure is labelled as INSERT_OR_SWIPE_REQUIRED.
                message = ReaderDisplayMessage.INSERT_OR_SWIPE_CARD
                kernelInterface.handleResult(com.stripe.core.hardware.emv.TransactionResult.Result.INSERT_OR_SWIPE_REQUIRED)
            }
            DisplayText.NO_EMV_APPS -> {
                val connectedReader = connectedReaderProvider.get()

                // Only the three Wisepad3 reader types show TRY_ANOTHER_CARD. Any other reader,
                // including none, shows SWIPE_CARD. Either way the kernel receives
                // EMPTY_CANDIDATE_LIST.
                message =
                    when (connectedReader) {
                        is Reader.BluetoothReader.Wisepad3Reader,
                        is Reader.UsbReader.Wisepad3Reader,
                        is Reader.UsbReader.Wisepad3SReader ->
                            ReaderDisplayMessage.TRY_ANOTHER_CARD
                        else -> ReaderDisplayMessage.SWIPE_CARD
                    }
                kernelInterface.handleResult(com.stripe.core.hardware.emv.TransactionResult.Result.EMPTY_CANDIDATE_LIST)
            }
            DisplayText.MULTIPLE_CARDS_DETECTED -> {
                message = ReaderDisplayMessage.MULTIPLE_CONTACTLESS_CARDS_DETECTED
                kernelInterface.handleResult(com.stripe.core.hardware.emv.TransactionResult.Result.MULTIPLE_CARDS_DETECTED)
            }

            // Insert irrespective of ctl or icc card
            DisplayText.INSERT_CARD -> {
                // From INSERT_CARD through CTL_APP_NOT_SUPPORTED, the texts only set a display
                // message and make no kernel call here, except the PRESENT_CARD_AGAIN reset below.
                message = ReaderDisplayMessage.INSERT_CARD
            }
            DisplayText.USE_MAG_STRIPE -> {
                message = ReaderDisplayMessage.SWIPE_CARD
            }
            DisplayText.PRESENT_CARD_AGAIN -> {
                message = ReaderDisplayMessage.RETRY_CARD
            }
            DisplayText.REMOVE_CARD -> {
                message = ReaderDisplayMessage.REMOVE_CARD
            }

            // Tap
            DisplayText.NOT_ACCEPTED -> {
                message = ReaderDisplayMessage.TRY_ANOTHER_CARD
            }
            DisplayText.CTL_APP_NOT_SUPPORTED -> {
                message = ReaderDisplayMessage.TRY_ANOTHER_READ_METHOD
            }
            else -> {
                // We ignore the other DisplayText messages
            }
        }
        if (message != null) {
            readerStatusListener.handleReaderDisplayMessage(message)
        }

        // The reset runs after RETRY_CARD has been handed to the status listener, so the listener
        // sees the prompt before the kernel is reset.
        if (displayText == DisplayText.PRESENT_CARD_AGAIN) {
            kernelInterface.reset()
        }
    }

    // Only the count of asterisks is forwarded. For example, after four digits are typed the
    // kernel receives 4, and the unmasked digits are discarded.
    @Suppress("UNUSED_PARAMETER")
    override fun onRequestDisplayAsterisk(unmaskedDigits: String, numOfAsterisk: Int) {
        kernelInterface.handlePinDisplayUpdate(numOfAsterisk)
    }

    // The PIN entry source is logged but not passed on, so the kernel gets the same request for
    // any source.
    override fun onRequestPinEntry(pinEntrySource: PinEntrySource) {
        LOGGER.i("onRequestPinEntry $pinEntrySource")
        kernelInterface.handlePinEntryRequest()
    }

    // An unknown result throws IllegalArgumentException out of this callback. CANCEL and TIMEOUT
    // both cancel the kernel, and ENTERED and BYPASS both send null, so the kernel cannot tell
    // those pairs apart. Errors are sent as Confirmation.Pin.Error values, and types not listed
    // are ignored.
    override fun onReturnPinEntryResult(result: PinEntryResult.Type, pinData: PinData) {
        LOGGER.i("onReturnPinEntryResult $result")
        when (result) {
            PinEntryResult.Type.PIN_ENTRY_RESULT_UNKNOWN ->
                throw IllegalArgumentException("Invalid PinEntryResult.Type")
            PinEntryResult.Type.ENTERED -> {
                // The PIN itself is not passed to the kernel.
                kernelInterface.handlePinReceived(null)
            }
            PinEntryResult.Type.CANCEL -> {
                kernelInterface.cancel()
            }
            PinEntryResult.Type.TIMEOUT -> {
                kernelInterface.cancel()
            }
            PinEntryResult.Type.BYPASS -> {
                // A bypassed PIN is reported to the kernel as null.
                kernelInterface.handlePinReceived(null)
            }
            PinEntryResult.Type.WRONG_PIN_LENGTH -> {
                // A wrong length and an incorrect PIN reach the kernel as distinct error values
                // through the same handlePinReceived call.
                kernelInterface.handlePinReceived(Confirmation.Pin.Error.WRONG_LENGTH)
            }
            PinEntryResult.Type.INCORRECT_PIN -> {
                kernelInterface.handlePinReceived(Confirmation.Pin.Error.INCORRECT)
            }
            else -> {}
        }
    }

    // The result is only logged, and no listener is told whether the buttons were set.
    override fun onReturnSetPinPadButtonsResult(isSuccess: Boolean) {
        LOGGER.i("onReturnSetPinPadButtonsResult $isSuccess")
    }

    // Every amount input result that is handled ends in exactly one handleTipSelectionResult call,
    // and the result types not listed produce none.
    @BluetoothUsbPinPadReaders
    override fun onReturnAmount(result: AmountInputResult, data: Map<String, String>) {
        LOGGER.i("onReturnAmount amountInputResult: $result, data: $data")

        when (result) {
            AmountInputResult.SUCCESS -> {
                val tippingFlowResult: LegacyTipSelectionResult =
                    if (data.isNotEmpty()) {
                        // All non-digit characters are stripped before parsing. So "1.50" becomes
                        // "150" and then 150, and "$2" becomes 2. A value with no digits becomes
                        // "", which parses to null. A digit string too long for a Long also gives
                        // null.
                        val tipAmountLong =
                            data["tipsAmount"]
                                ?.filter { it.isDigit() }
                                ?.toLongOrNull()

                        if (tipAmountLong == null) {
                            LegacyTipSelectionFailure(TippingSelectionFailureReason.CALLBACK_NO_TIP_AMOUNT)
                        } else {
                            LegacyTipSelected(tipAmountLong)
                        }
                    } else {
                        LegacyTipSelectionFailure(TippingSelectionFailureReason.CALLBACK_NO_DATA)
                    }
                readerStatusListener.handleTipSelectionResult(tippingFlowResult)
            }
            // Cancelling the amount input is reported as a choice of no tip, not as a tip
            // selection failure.
            AmountInputResult.CANCEL -> {
                /** User made the decision not to add a tip. */
                readerStatusListener.handleTipSelectionResult(LegacyNoTipSelected)
            }
            // A timeout and an invalid amount each map to a failure with the matching
            // TippingSelectionFailureReason.
            AmountInputResult.TIMEOUT -> {
                readerStatusListener.handleTipSelectionResult(
                    LegacyTipSelectionFailure(TippingSelectionFailureReason.TIMEOUT)
                )
            }
            AmountInputResult.INVALID_AMOUNT -> {
                readerStatusListener.handleTipSelectionResult(
                    LegacyTipSelectionFailure(TippingSelectionFailureReason.INVALID_AMOUNT)
                )
            }
            else -> {
                // To be ignored
            }
        }
    }

    @BluetoothUsbPinPadReaders
    override fun onReturnDisableInputAmountResult(isSuccess: Boolean) {
        // The isSuccess flag is only logged; the cancellation is reported either way.
        LOGGER.i("onReturnDisableInputAmountResult $isSuccess")

        // Disabling amount input is reported as a cancellation.
        readerStatusListener.handleCancellation()
    }

    /** Notify any listeners that should be made aware of changes to the reader status. */
    fun notifyReaderStatusListener(checkCardResult: CheckCardResult.Type) {
        // Only NO_CARD and INSERTED_CARD produce reader events. Because onReturnCheckCardResult
        // calls this first, those events reach the status listener before the kernel or the
        // magstripe listener handles the same result.
        when (checkCardResult) {
            CheckCardResult.Type.NO_CARD -> {
                readerStatusListener.handleReaderEvent(ReaderEvent.CARD_REMOVED)
            }
            CheckCardResult.Type.INSERTED_CARD -> {
                readerStatusListener.handleReaderEvent(ReaderEvent.CARD_INSERTED)
            }
            else -> {
                /** Do nothing. */
            }
        }
    }
}
