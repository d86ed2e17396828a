/*
 * Processes the online-orders response. A 200 response with a body is reversed and saved through
 * the screen's order saver, which is given nextMethod to run once saving completes. Every other
 * outcome calls nextMethod at once, so the pull sequence moves on.
 */
package com.ixdavel.mobile.ui.pull_data

import android.util.Log
import com.ixdavel.mobile.data.model.Order
import java.util.Collections
import retrofit2.Response

class PullDataOnlineOrdersResponse(
    private val response: Response<List<Order>>,
    private val pullData: PullData,
    private val nextMethod: () -> Unit
) {

    fun handle() {
        if (response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {

                if (response.code() == 200) {
                    Log.e("Response", "" + responseBody)

                    // Reverses the list in place, so the last order received is saved first.
                    Collections.reverse(responseBody)

                    pullData.orderSaverAsync(responseBody) {
                        nextMethod()
                    }
                } else {
                    nextMethod()
                }
            } else {
                nextMethod()
            }
        } else {
            nextMethod()
        }

    }
}
