/*
 * Translates the SDK's PaymentIntentParameters into the CreatePaymentIntentRequest proto. The
 * card-present options are built first and wrapped in a PaymentMethodOptions. That object is then
 * passed to the request constructor with the top-level fields. The function is stateless and is
 * called on the companion, with no instance needed.
 */
package com.stripe.stripeterminal.internal.common.makers

import com.stripe.proto.api.rest.CreatePaymentIntentRequest
import com.stripe.proto.api.rest.PaymentMethodOptions
import com.stripe.proto.api.rest.TransferData
import com.stripe.stripeterminal.external.models.PaymentIntentParameters
import com.stripe.stripeterminal.internal.common.proto.ProtoConverter

/**
 * Convenience builder for `CreatePaymentIntentRequest`s.
 */
internal class CreatePaymentIntentRequestMaker {
    companion object {
        fun fromPaymentIntentParameters(
            params: PaymentIntentParameters,
        ): CreatePaymentIntentRequest {
            // Each card-present setting is read through a null-safe chain, so if the caller gave
            // no payment method options, every one of these fields is passed as null.
            val cardPresent = PaymentMethodOptions.CardPresent.Builder()
                .request_extended_authorization(
                    params.paymentMethodOptionsParameters?.cardPresentParameters?.requestExtendedAuthorization
                )
                .request_incremental_authorization_support(
                    params.paymentMethodOptionsParameters?.cardPresentParameters?.requestIncrementalAuthorizationSupport
                )
                .capture_method(
                    params.paymentMethodOptionsParameters?.cardPresentParameters?.captureMethod?.key
                )
                .routing(
                    params.paymentMethodOptionsParameters?.cardPresentParameters?.routing?.requestedPriority?.let {
                        // Routing is set only when a requested priority exists, and the priority
                        // is converted by ProtoConverter and sent by its enum name.
                        PaymentMethodOptions.CardPresent.RoutingParameters(
                            requested_priority = ProtoConverter.toProtoPriority(it).name
                        )
                    }
                )
                .build()

            // The card-present block is always attached, even when all of its fields are null.
            val paymentMethodOptions = PaymentMethodOptions.Builder()
                .card_present(cardPresent)
                .build()

            // Payment method types are sent as their typeName strings, and capture methods as
            // their key values.
            return CreatePaymentIntentRequest(
                payment_method_types = params.allowedPaymentMethodTypes.map { it.typeName },
                amount = params.amount,
                capture_method_enum = params.captureMethod.key,
                currency = params.currency,
                customer = params.customer,
                description = params.description,
                receipt_email = params.receiptEmail,
                statement_descriptor = params.statementDescriptor,
                statement_descriptor_suffix = params.statementDescriptorSuffix,
                metadata = params.metadata.orEmpty(),
                application_fee_amount = params.applicationFeeAmount,
                transfer_data = params.transferDataDestination?.let {
                    // A transfer destination, when present, is wrapped in TransferData; otherwise
                    // transfer_data stays null. Metadata above falls back to an empty map.
                    TransferData(
                        destination = it
                    )
                },
                transfer_group = params.transferGroup,
                on_behalf_of = params.onBehalfOf,
                setup_future_usage_error = params.setupFutureUsage,
                payment_method_options = paymentMethodOptions
            )
        }
    }
}
