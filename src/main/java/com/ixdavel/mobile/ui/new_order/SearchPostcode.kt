/*
 * Looks up a postcode through the Retrofit API and passes the outcome to nextThing. On success
 * that is the parsed Postcode, which is also stored in searchedPostcode. On any failure it is
 * null, and the street field is cleared. Error responses also show a toast, but network failures
 * do not.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.Postcode
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.utils.showCustomToast
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

fun NewOrder.searchPostcode(
    postcode: String,
    nextThing: (postcode: Postcode?) -> Unit
) {
    // If the Retrofit instance, service or call is null, the safe-call chain stops and nextThing
    // is never invoked.
    val retrofit: Retrofit? = RetrofitClientInstance.getRetrofitInstance()
    val service: InterfaceAPI? = retrofit?.create(InterfaceAPI::class.java)
    val call: Call<Postcode>? = service?.searchPostcode(postcode)
    call?.enqueue(object : Callback<Postcode> {
        override fun onResponse(call: Call<Postcode>, response: Response<Postcode>) {
            if (response.isSuccessful && response.body() != null) {
                searchedPostcode = response.body()
                nextThing(response.body())
            } else {
                etStreet.setText("")
                nextThing(null)
                // A 400 response with a body shows that body's "message" field. If the body is not
                // JSON or has no such key, getString throws a JSONException and the generic text
                // is shown instead.
                if (response.code() == 400 && response.errorBody() != null) {
                    val message = try {
                        JSONObject(response.errorBody()!!.string()).getString("message")
                    } catch (e: JSONException) {
                        "Something went wrong"
                    }
                    showCustomToast(this@searchPostcode, message)
                } else if (response.code() >= 500) {
                    showCustomToast(this@searchPostcode, "Something went wrong")
                } else {
                    showCustomToast(this@searchPostcode, "Something went wrong")
                }
            }
        }

        override fun onFailure(call: Call<Postcode>, t: Throwable) {
            // On a transport failure, the field reset and null callback are posted to the UI
            // thread.
            runOnUiThread {
                etStreet.setText("")
                nextThing(null)
            }

        }

    })
}
