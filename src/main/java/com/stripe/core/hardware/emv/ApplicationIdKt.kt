/*
 * Resolves an id string to the first ApplicationId whose id is its prefix, else null.
 */
package com.stripe.core.hardware.emv

internal fun getApplicationIdOrNull(id: String?): ApplicationId? {
    return id?.let {
        // Declaration order decides when several ids are prefixes.
        ApplicationId.values().find { aid -> id.startsWith(aid.id) }
    }
}
