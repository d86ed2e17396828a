/*
 * Handles the delivery-charge reply for a NewOrder. A successful body with a charge key sets
 * deliveryCharge, converted from double to float. Otherwise the previous charge is kept. On both
 * success and failure, the progress dialog is dismissed and the optional follow-up runs on the UI
 * thread.
 */
package com.ixdavel.mobile.ui.new_order

import java.util.concurrent.Callable

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchDeliveryChargeCallback(
    private val newOrder: NewOrder,
    private val nextThing: Callable<Void>?
) : Callback<JSONObject> {

    override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
        if (response.isSuccessful && response.body() != null) {
            val o = response.body()!!
            if (o.has("charge")) {
                newOrder.deliveryCharge = o.getDouble("charge").toFloat()
            }
        }

        newOrder.runOnUiThread {
            // The dialog is asserted non-null, so a missing dialog throws before nextThing runs.
            newOrder.progressBarDialog!!.dismiss()
            nextThing?.call()
        }
    }

    override fun onFailure(call: Call<JSONObject>, t: Throwable) {
        newOrder.runOnUiThread {
            newOrder.progressBarDialog!!.dismiss()
            nextThing?.call()
        }
    }
}
