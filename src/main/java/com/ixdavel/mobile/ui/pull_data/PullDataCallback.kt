/*
 * Handles the Retrofit result of the database pull for the pull-data screen. A 200 response with a
 * body is handed to the screen's pullData routine, and when that finishes the app navigates
 * onward. Every other response goes to the screen's error handler. Work starts on the IO
 * dispatcher of the screen's lifecycleScope, so it is cancelled when that lifecycle is destroyed.
 */
package com.ixdavel.mobile.ui.pull_data

import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ixdavel.mobile.data.model.DatabasePull
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PullDataCallback(private val pullData: PullData) :
    Callback<DatabasePull> {

    override fun onResponse(call: Call<DatabasePull>, response: Response<DatabasePull>) {
        pullData.lifecycleScope.launch(Dispatchers.IO) {
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {

                    // A successful response with any other code, such as 201, goes to the error
                    // handler below instead.
                    if (response.code() == 200) {
                        Log.e("Response", "" + responseBody)

                        pullData.pullData(responseBody) {
                            // Posted to the UI thread because navigation must happen there, and
                            // this coroutine started on the IO dispatcher.
                            pullData.requireActivity().runOnUiThread {
                                // A destination of "home" in any letter case leads to the
                                // dashboard. Anything else, including null or empty, leads to the
                                // splash screen.
                                if (!Validators.isNullOrEmpty(pullData.destination) && pullData.destination.equals("home", true))
                                    pullData.findNavController().navigate(PullDataDirections.actionPullDataToDashboard())
                                else
                                    pullData.findNavController().navigate(PullDataDirections.actionPullDataToSplash())
                            }
                        }
                    }
                    else {
                        withContext(Dispatchers.Main) {
                            pullData.manageErrorCodeWise(response)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        pullData.manageErrorCodeWise(response)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    pullData.manageErrorCodeWise(response)
                }
            }
        }
    }

    /**
     * Connection or conversion failures only show a toast with the exception message, so no
     * navigation happens.
     */
    override fun onFailure(call: Call<DatabasePull>, t: Throwable) {
        pullData.context?.showCustomToast(t.message.toNonNullString())
    }
}
