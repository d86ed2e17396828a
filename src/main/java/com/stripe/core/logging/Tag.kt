/*
 * Turns an ErrorWrapper's error into at most three tags, leaving out any converter result that is
 * null.
 */
package com.stripe.core.logging

import com.stripe.proto.model.rest.ErrorWrapper

fun ErrorWrapper.toTags(): List<Tag> = buildList {
    // A null error gives an empty list.
    error?.let { error ->
        Tag.StripeErrorType.toStripeErrorType(error)?.let { add(it) }
        Tag.StripeErrorCode.toStripeErrorCode(error)?.let { add(it) }
        Tag.StripeDeclineCode.toStripeDeclineCode(error)?.let { add(it) }
    }
}
