/*
 * Login screen. It checks the email and password fields, sends them to the sign-in API and, on
 * success, stores the admin and credentials in app preferences before moving to business
 * selection. A tap on btnLogin goes through onClick to doLogin, which stops at the first empty
 * field. It then reaches callLoginApi, which checks connectivity, shows the progress bar and
 * enqueues the Retrofit call. The callbacks hide the progress bar again and show a toast for each
 * kind of failure. The signup link navigates through MainActivity's controller instead of this
 * fragment's.
 */
package com.ixdavel.mobile.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ixdavel.mobile.R
import com.ixdavel.mobile.databinding.FragmentLoginSdpBinding
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.MainActivity
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Login : BaseFragment<FragmentLoginSdpBinding>(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_login_sdp
    }

    override fun setupUI() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on the binding that BaseFragment set in onCreateView, which is why the super call
        // must come first.
        viewDataBinding!!.tvSignup.setOnClickListener {
            it.disableForOneSecond()
            (requireActivity() as MainActivity).navController.navigate(R.id.signup)
        }
        // The login button uses this fragment as its OnClickListener, so its taps arrive in
        // onClick.
        setListener()

    }

    private fun setListener() {
        viewDataBinding!!.btnLogin.setOnClickListener(this)
    }

    private fun callLoginApi() {
        if (isNetworkConnected(requireContext())) {
            viewDataBinding!!.progressLogin.visibility = View.VISIBLE
            // The request is only built inside this coroutine. enqueue returns at once and the
            // result arrives later through the Callback.
            lifecycleScope.launch(Dispatchers.IO) {
                val myapp = MyApp.ourInstance
                // The body holds exactly two keys, username and password, taken from the text
                // fields as typed, without trimming.
                val hashMapLogin =HashMap<String,Any>()
                hashMapLogin["username"] = viewDataBinding!!.etEmail.text.toString()
                hashMapLogin["password"] = viewDataBinding!!.etPassword.text.toString()
                // If either the Retrofit instance or the service is null, loginResponse is null,
                // nothing is enqueued and neither callback runs.
                val apiService: InterfaceAPI? = RetrofitClientInstance.getRetrofitInstance()?.create(InterfaceAPI::class.java)
                // the first parameter keeps its default value
                val loginResponse = apiService?.checkSignIn(hashMap = hashMapLogin)

                loginResponse?.enqueue(object : Callback<Admin> {
                    @SuppressLint("SuspiciousIndentation")
                    override fun onResponse(call: Call<Admin>, response: Response<Admin>) {
                        // The reply can arrive after the fragment has left the screen. Returning
                        // early avoids requireContext, which throws on a detached fragment.
                        if (!isAdded || viewDataBinding == null) return
                        viewDataBinding!!.progressLogin.visibility = View.GONE
                        // A 2xx reply with an empty body passes this check but fails the next one,
                        // so only the progress bar is hidden.
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                if (response.code() == 200 && response.body() != null) {
                                    // businesses is cleared before saving, so neither stored admin
                                    // copy carries that list.
                                    response.body()!!.businesses = null
                                    // Saves the typed email and password, then the admin twice:
                                    // once as the current login and once for offline login.
                                    // Navigation only happens after all four writes.
                                    myapp.myPreferences.saveUserNameAdmin(viewDataBinding!!.etEmail.text.toString())  //saving logged in email
                                    myapp.myPreferences.saveEposAdminPassword(viewDataBinding!!.etPassword.text.toString())
                                    myapp.myPreferences.saveLoggedInAdmin(response.body()!!)
                                    myapp.myPreferences.saveForOfflineLoginLoggedInAdmin(response.body()!!)
                                    findNavController().navigate(LoginDirections.actionLoginToSelectBusiness())

                                } else {
                                    // Reached for a successful code other than 200, such as 201,
                                    // and shows the HTTP status message.
                                    requireContext().showCustomToast(response.message())
                                }
                            }
                        } else {
                            if (response.code() == 400 && response.errorBody() != null) {
                                try {
                                    // The error body can be read only once. A body like
                                    // {"message":"Invalid credentials"} shows that text, while a
                                    // non-JSON body or one without message falls to the generic
                                    // toast.
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    requireContext().showCustomToast(jObjError.getString("message"))
                                } catch (e: JSONException) {
                                    requireContext().showCustomToast("Error occurred while login")
                                }
                            } else if (response.code() >= 500) {
                                requireContext().showCustomToast("Error occurred while login")
                            } else {
                                requireContext().showCustomToast("Error occurred while login")
                            }
                        }
                    }
                    override fun onFailure(call: Call<Admin>, t: Throwable) {
                        if (!isAdded || viewDataBinding == null) return
                        viewDataBinding!!.progressLogin.visibility = View.GONE
                        // Network and conversion errors land here. Throwable.message may be null,
                        // so it passes through toNonNullString before the toast.
                        requireContext().showCustomToast(toNonNullString(t.message)
                        )
                    }

                })
            }

        } else {
            // When offline, no progress bar is shown and no request is made.
            requireContext().showCustomToast(getString(R.string.no_internet_connection)
            )
        }
    }

    private fun doLogin() {
        // Email is checked first, and the password is checked only when the email is non-empty.
        // For example, with both fields empty, only etEmail gets an error and the focus.
        if (Validators.isNullOrEmpty(viewDataBinding!!.etEmail.text.toString())) {
            viewDataBinding!!.etEmail.error = "Please enter email address"
            viewDataBinding!!.etEmail.requestFocus()
        } else {
            if (Validators.isNullOrEmpty(viewDataBinding!!.etPassword.text.toString())) {
                viewDataBinding!!.etPassword.error = "Please enter password"
                viewDataBinding!!.etPassword.requestFocus()
            } else {
                callLoginApi()
            }
        }
    }




    override fun onClick(p0: View?) {
        // The clicked view is asserted non-null. Only btnLogin is handled, and any other id is
        // ignored.
        when(p0!!.id){

            R.id.btnLogin -> doLogin()

        }
    }


}
