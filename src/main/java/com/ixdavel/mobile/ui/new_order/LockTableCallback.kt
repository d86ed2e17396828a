package com.ixdavel.mobile.ui.new_order

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * No-op callback for the table status update request.
 */
class LockTableCallback : Callback<Any> {
    /**
     * Both outcomes are ignored. The local table row is already saved before the request is sent.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>) {}

    override fun onFailure(call: Call<Any>, t: Throwable) {}
}
