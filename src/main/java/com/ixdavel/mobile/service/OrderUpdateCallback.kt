/*
 * Handles the server's reply to an order upload and merges the returned id and customer into the
 * local order. A successful reply with a body and code 200 updates the local order on an IO
 * coroutine. It then asks the service to remap split and payment order ids, and the listener is
 * notified with the server's order. Every other outcome, including a network failure, goes to the
 * service's orderUpdateError with a message and a code. When both orders carry items but their
 * counts differ, both are written to a text file for inspection.
 */
package com.ixdavel.mobile.service

import android.util.Log
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.OnCreateOrderSuccessListeners
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderUpdateCallback(
    private val service: SingleOrderUploaderService,
    private val order: Order,
    private val orderId: Int,
    private val listeners: OnCreateOrderSuccessListeners
) : Callback<Order> {
    override fun onResponse(call: Call<Order>, response: Response<Order>) {
        when {
            response.isSuccessful -> {
                val responseBody = response.body()
                if (responseBody != null) {
                    // Only code 200 counts here, so another 2xx code with a body, such as 201,
                    // reaches orderUpdateError with that code.
                    if(response.code() == 200 && response.body() != null) {
                        CoroutineScope(Dispatchers.IO).launch {
                            Log.e("Order created updated", " " + responseBody.id)
                            //Assign the id we received from the server
                            order.id = responseBody.id
                            //Keep the local customer id on the received customer object
                            responseBody.customer!!._id = order._customer_id
                            //We update customer object of local
                            order.customer = responseBody.customer
                            order.customer_id = responseBody.customer!!.id
                            order.customer_name = responseBody.customer!!.name

                            // onlineOrderObject is the same instance as responseBody, so the flags
                            // set on it below also apply to the responseBody passed to the
                            // service.
                            val onlineOrderObject = responseBody
                            order.i_uploaded_on_server = true
                            onlineOrderObject.i_uploaded_on_server = true
                            onlineOrderObject.customer_name = responseBody.customer!!.name

                            // The listener receives the server's order only when the service
                            // invokes this lambda.
                            service.updateSplitAndPaymentOrderIdsWithOnlineOrderIds(orderId, order, responseBody) {
                                listeners.onDialogDismiss(onlineOrderObject)
                            }

                            if(order.order_items != null && responseBody.order_items != null) {
                                //Dump both orders to a file when the item counts differ
                                if(responseBody.order_items!!.size != order.order_items!!.size) {
                                    val text = "File created from SingleOrderUploaderService \n\n" +
                                            "Local response is \n" + order + "\n\n\nResponse from api \n" + responseBody

                                    // The file name uses the server id assigned above, so an id of
                                    // 57 gives item_mismatch_order_id_57.txt.
                                    CommonFunctions.writeToDownloadFile(text, "item_mismatch_order_id_" + order.id + ".txt")
                                }
                            }
                        }

                    } else {
                        service.orderUpdateError(toNonNullString(response.message()), response.code(), order)
                    }
                } else {
                    service.orderUpdateError(toNonNullString(response.message()), response.code(), order)
                }
            }
            // An error body that is not JSON with a message field is reported with generic text.
            response.code() == 400 && response.errorBody() != null -> {
                val errorMessage = try {
                    val jObjError = JSONObject(response.errorBody()!!.string())
                    jObjError.getString("message")
                } catch (e: Exception) {
                    "Error occurred"
                }
                service.orderUpdateError(errorMessage, 400, order)
            }
            response.code() >= 500 -> {
                // Server errors are reported to the service with code 400, not with their real
                // status.
                service.orderUpdateError("Error occurred", 400, order)
            }
            else -> {
                // Covers the remaining non-success codes, such as 404, or a 400 with no error
                // body.
                service.orderUpdateError("Error occurred", 400, order)
            }
        }
    }

    override fun onFailure(call: Call<Order>, t: Throwable) {
        // A failure here has no HTTP status, so 400 is passed, and the possibly null t.message
        // goes through toNonNullString first.
        service.orderUpdateError(toNonNullString(t.message), 400, order)
    }
}
