package com.ixdavel.mobile.ui.external_payment

import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Callback for the external payment API call; both the response and failures are ignored.
class ExternalPaymentCallback : Callback<JSONObject> {
    /**
     * Retrofit calls this for every HTTP status, including 4xx and 5xx replies.
     */
    override fun onResponse(call: Call<JSONObject>, responseArray: Response<JSONObject>) {
    }

    /**
     * Only network or conversion errors reach here, never HTTP error statuses.
     */
    override fun onFailure(call: Call<JSONObject>, t: Throwable) {
    }
}
