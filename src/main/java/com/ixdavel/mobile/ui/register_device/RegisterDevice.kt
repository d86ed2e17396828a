/*
 * Lets staff name this device and registers it through the API. setupUI fills the name field and a
 * status line from any device already saved in preferences, then wires the button, which disables
 * itself for a second and calls saveDevice only when the trimmed name is not blank. saveDevice
 * sends a Device built from the trimmed name and the Android id. Its callback hides the progress
 * bar and then does one of three things: it saves the returned device and navigates on, shows the
 * server's message on a 400, or shows a generic error.
 */
package com.ixdavel.mobile.ui.register_device

import android.view.View
import androidx.navigation.fragment.findNavController
import com.ixdavel.mobile.R
import com.ixdavel.mobile.databinding.FragmentRegisterDeviceBinding
import com.ixdavel.mobile.model.Device
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Names this device and registers it with the selected business, then goes back to the splash. */
class RegisterDevice : BaseFragment<FragmentRegisterDeviceBinding>() {
    private val myApp = MyApp.ourInstance

    override fun getLayoutId() = R.layout.fragment_register_device

    override fun setupUI() {
        val device = myApp.myPreferences.registeredDevice
        if (device != null) {
            viewDataBinding!!.etDeviceName.setText(device.name)
            // A disabled device shows the disabled text whatever its status; otherwise the status
            // follows "This device is ".
            viewDataBinding!!.tvMessage.text = if (device.disabled) "This device is disabled" else "This device is " + device.status.toNonNullString()
        }
        viewDataBinding!!.btnNext.setOnClickListener {
            it.disableForOneSecond()
            // A name made only of spaces counts as empty, so the field error is shown and no
            // request is sent.
            if (Validators.isNullOrEmpty(viewDataBinding!!.etDeviceName.text.toString().trim())) {
                viewDataBinding!!.etDeviceName.error = "Please enter device name"
                viewDataBinding!!.etDeviceName.requestFocus()
            } else saveDevice()
        }
    }

    private fun saveDevice() {
        // When offline, the method returns before the progress bar is shown, so nothing needs
        // undoing.
        if (!requireContext().isNetworkConnected()) {
            requireContext().showCustomToast(getString(R.string.no_internet_connection))
            return
        }
        viewDataBinding!!.progressBusiness.visibility = View.VISIBLE
        val device = Device(name = viewDataBinding!!.etDeviceName.text.toString().trim(), device_id = myApp.getAndroidId())
        // If any link of this safe-call chain is null, call is null and enqueue below is skipped.
        val call = RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)?.saveDevice(device = device)
        call?.enqueue(object : Callback<Device> {
            override fun onResponse(call: Call<Device>, response: Response<Device>) {
                // The response can arrive after the view is destroyed or the fragment is detached;
                // touching the binding or calling requireContext then would fail, so the result is
                // dropped.
                if (viewDataBinding == null || !isAdded) return
                viewDataBinding!!.progressBusiness.visibility = View.GONE
                if (response.isSuccessful && response.body() != null) {
                    // The saved device is what setupUI reads back the next time this screen opens.
                    myApp.myPreferences.saveRegisteredDevice(response.body())
                    findNavController().navigate(RegisterDeviceDirections.actionRegisterDeviceToSplash())
                } else if (response.code() == 400 && response.errorBody() != null) {
                    try {
                        requireContext().showCustomToast(JSONObject(response.errorBody()!!.string()).getString("message"))
                    } catch (e: JSONException) {
                        requireContext().showCustomToast("Error occurred while registering device")
                    }
                } else {
                    // Covers every other status code, and also a success whose body is null.
                    requireContext().showCustomToast("Error occurred while registering device")
                }
            }

            override fun onFailure(call: Call<Device>, t: Throwable) {
                if (viewDataBinding == null || !isAdded) return
                viewDataBinding!!.progressBusiness.visibility = View.GONE
                // A transport failure such as a timeout shows the throwable's own message.
                requireContext().showCustomToast(t.message.toNonNullString())
            }
        })
    }
}
