/*
 * Supplies Stripe Terminal connection tokens. It asks the app's network client for a token for the
 * stored location id and business id, then passes the result to the callback. The token comes back
 * as a return value, so this method waits for it before calling back. Only a
 * ConnectionTokenException is reported as a failure, and any other exception propagates to the
 * caller.
 */
package com.ixdavel.mobile.ui.payment_module.card_reader

import com.ixdavel.mobile.network.RetrofitClientInstance
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.models.ConnectionTokenException

class CustomTokenProvider(
    var s_location_id: String,
    var businessId: String
) : ConnectionTokenProvider {
    override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
        try {
            val tokenString: String =
                RetrofitClientInstance.createConnectionToken(
                    s_location_id,
                    businessId
                )
            callback.onSuccess(tokenString)
        } catch (e: ConnectionTokenException) {
            callback.onFailure(e)
        }
    }
}
