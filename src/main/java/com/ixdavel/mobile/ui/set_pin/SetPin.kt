/*
 * A bottom-sheet PIN pad that collects a three-digit PIN for the user name passed in the
 * navigation arguments and logs in with it. The digit and clear buttons only edit the text of
 * etPin. A TextWatcher on that field redraws the three indicator views and calls callUserLoginApi
 * once three characters are present. On a 200 response the login stores the permissions and the
 * user in MyPreferences and navigates to the dashboard. On a 400 response it clears the field and
 * shakes the indicators.
 */
package com.ixdavel.mobile.ui.set_pin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.ixdavel.mobile.R
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.setAsBottomSheet
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetPin : BottomSheetDialogFragment() {

    /**
     * userName is used both as the heading text and as the username sent in the login request.
     */
    private val args: SetPinArgs by navArgs()
    var password: String? = null
    var confirmPassword: String? = null
    /**
     * view1 to view3 are the per-digit indicators. The enabled state marks digits already entered,
     * and the background tint marks a failed attempt.
     */
    private var view1: View? = null
    private var view2: View? = null
    private var view3: View? = null
    private lateinit var tvHeading: TextView
    private lateinit var tvSelectText: TextView
    private lateinit var btn1: Button
    private lateinit var btn2: Button
    private lateinit var btn3: Button
    private lateinit var btn4: Button
    private lateinit var btn5: Button
    private lateinit var btn6: Button
    private lateinit var btn7: Button
    private lateinit var btn8: Button
    private lateinit var btn9: Button
    private lateinit var btn0: Button
    private lateinit var btnclear: Button
    private lateinit var imgBack: ImageView
    /**
     * etPin holds the entered PIN and is the only state the keypad, the watcher and the login
     * request share.
     */
    internal lateinit var etPin: EditText
    internal lateinit var progressLogin: ProgressBar
    private var clPasscode: ConstraintLayout? = null
    /**
     * Assigned from the app instance in onViewCreated, so it must not be read before the view
     * exists.
     */
    internal lateinit var myPreferences: MyPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This listener runs on every global layout pass, so the bottom-sheet setup is reapplied
        // whenever the layout changes, not just once.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            (dialog as BottomSheetDialog).setAsBottomSheet(requireContext())
        }
        myPreferences = MyApp.ourInstance.myPreferences
        progressLogin = view.findViewById(R.id.progressLogin)
        tvHeading = view.findViewById(R.id.tvHeading)
        imgBack = view.findViewById(R.id.imgBack)

        //==============BUTTONS PIN PAD====================/
        btn1 = view.findViewById(R.id.btn1)
        btn2 = view.findViewById(R.id.btn2)
        btn3 = view.findViewById(R.id.btn3)
        btn4 = view.findViewById(R.id.btn4)
        btn5 = view.findViewById(R.id.btn5)
        btn6 = view.findViewById(R.id.btn6)
        btn7 = view.findViewById(R.id.btn7)
        btn8 = view.findViewById(R.id.btn8)
        btn9 = view.findViewById(R.id.btn9)
        btn0 = view.findViewById(R.id.btn0)
        btnclear = view.findViewById(R.id.btnClear)
        etPin = view.findViewById(R.id.etPin)
        tvSelectText = view.findViewById(R.id.tvSelectText)

        view1 = view.findViewById(R.id.view1)
        view2 = view.findViewById(R.id.view2)
        view3 = view.findViewById(R.id.view3)
        clPasscode = view.findViewById(R.id.clPasscode)
        // All indicators start disabled, matching an empty PIN.
        view1?.isEnabled = false
        view2?.isEnabled = false
        view3?.isEnabled = false

        tvHeading.text = args.userName

        imgBack.setOnClickListener {
            dismiss()
        }
        // Each digit button only appends to etPin; every follow-up step happens in the TextWatcher
        // below.
        btn1.setOnClickListener {
            appendPinNumber("1")
        }

        btn2.setOnClickListener {
            appendPinNumber("2")
        }

        btn3.setOnClickListener {
            appendPinNumber("3")
        }

        btn4.setOnClickListener {
            appendPinNumber("4")
        }

        btn5.setOnClickListener {
            appendPinNumber("5")
        }

        btn6.setOnClickListener {
            appendPinNumber("6")
        }

        btn7.setOnClickListener {
            appendPinNumber("7")
        }

        btn8.setOnClickListener {
            appendPinNumber("8")
        }

        btn9.setOnClickListener {
            appendPinNumber("9")
        }

        btn0.setOnClickListener {
            appendPinNumber("0")
        }
        btnclear.setOnClickListener {
            removeLastDigitFromPin()
        }

        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any edit resets the prompt and clears a red tint left by shakePasscodeView, so
                // each new attempt starts from neutral indicators.
                tvSelectText.text = "Enter Your Pin"
                view1?.backgroundTintList = null
                view2?.backgroundTintList = null
                view3?.backgroundTintList = null

                // Light up one indicator per entered digit; a full 3-digit PIN triggers login
                var i = 0
                // The count ignores surrounding whitespace. For example, "12" gives length 2,
                // which enables view1 and view2 and leaves view3 disabled.
                val length = s?.trim()?.length ?: 0
                for (view in listOf(view1, view2, view3)) {
                    view?.isEnabled = i < length
                    i++
                }
                // Only a length of exactly 3 starts a login. A fourth digit gives length 4 and
                // sends nothing, and the setText("") after a failed login re-enters here with
                // length 0, which only resets the indicators.
                if (length == 3) {
                    callUserLoginApi()
                }
            }
        }
        etPin.addTextChangedListener(watcher)

    }

    /**
     * The whole text is replaced with setText, which fires the TextWatcher once per key press.
     */
    private fun appendPinNumber(number: String) {
        val currentPin = etPin.text.toString()
        val newPin = currentPin + number
        etPin.setText(newPin)
    }

    private fun removeLastDigitFromPin() {
        val currentPin = etPin.text.toString()
        // An empty field produces no text change, so the watcher does not run; the indicator tints
        // are cleared here directly instead.
        if (currentPin.isNotEmpty()) {
            // Drops the last character, so "12" becomes "1", and the watcher then enables only
            // view1.
            val newPin = currentPin.substring(0, currentPin.length - 1)
            etPin.setText(newPin)
        } else {
            view1?.backgroundTintList = null
            view2?.backgroundTintList = null
            view3?.backgroundTintList = null
        }
    }

    private fun callUserLoginApi() {
        // Without connectivity only the no-internet toast is shown, and the progress bar stays
        // hidden.
        if (isNetworkConnected(requireContext())) {
            progressLogin.visibility = View.VISIBLE

            val app = MyApp.ourInstance
            lifecycleScope.launch(Dispatchers.IO) {
                val hashMapLogin = HashMap<String, Any>()
                hashMapLogin["username"] = args.userName
                hashMapLogin["password"] = etPin.text.toString()
                // The stored order sync mode is lowercased with Locale.ROOT, so the value sent
                // does not change with the device language.
                hashMapLogin["mode"] =
                    myPreferences.orderSyncMode.toNonNullString().lowercase(Locale.ROOT)

                val retrofitInstance = RetrofitClientInstance.getRetrofitInstance()
                // If getRetrofitInstance returns null, service and call are null and the
                // null-propagating calls send no request.
                val service = retrofitInstance?.create(InterfaceAPI::class.java)

                val call: Call<User>? =
                    service?.checkUserLogin(hashMapLogin)

                call?.enqueue(object : Callback<User?> {
                    override fun onResponse(call: Call<User?>, response: Response<User?>) {
                        // The response can arrive after the sheet has been dismissed. Returning
                        // when the fragment is no longer added keeps the code from touching views
                        // or calling requireContext on a detached fragment.
                        if (!isAdded) return
                        progressLogin.visibility = View.GONE
                        if (response.isSuccessful) {
                            val userData = response.body()
                            if (userData != null) {
                                // A full login needs a successful status, a non-null body and a
                                // code of exactly 200. Another successful code with a body only
                                // shows the HTTP message, and a null body does nothing beyond
                                // hiding the progress bar.
                                if (response.code() == 200) {
                                    response.body()?.let { data ->
                                        run {
                                            // The permissions are persisted as JSON and kept in
                                            // MyApp, then cleared on the user object before it is
                                            // saved, so the stored user does not carry them; the
                                            // entered PIN is stored as its password.
                                            myPreferences.saveEposUserPermission(Gson().toJson(data.permissions))
                                            MyApp.userPermission = data.permissions

                                            data.permissions = null
                                            data.password = etPin.text.toString()

                                            myPreferences.saveLoggedInUser(data)

                                            requireContext().showCustomToast("Login successfully")

                                            findNavController().navigate(
                                                SetPinDirections.actionSetPinToDashboard()
                                            )
                                        }
                                    }
                                } else {
                                    requireContext().showCustomToast("${response.message()}")
                                }
                            }
                        } else {
                            // Every unsuccessful status clears the PIN. Through the watcher, this
                            // resets the indicators and prompt so the user can type again.
                            etPin.setText("")
                            // For a 400 the error body is parsed as JSON and its "message" field
                            // is shown. Malformed JSON or a missing key raises JSONException and
                            // falls back to the generic text. The shake runs after the field is
                            // cleared, because clearing fires the watcher, which removes tints; in
                            // the reverse order the red tint would be wiped at once.
                            if (response.code() == 400 && response.errorBody() != null) { // Incorrect password
                                try {
                                    val jObjError = JSONObject(
                                        response.errorBody()!!.string()
                                    )
                                    requireContext().showCustomToast(
                                        jObjError.getString("message")
                                    )
                                } catch (e: JSONException) {
                                    requireContext().showCustomToast("Error occurred while login")
                                }
                                shakePasscodeView()
                            } else if (response.code() >= 500) {
                                requireContext().showCustomToast("Error occurred while login")
                            } else {
                                requireContext().showCustomToast("Error occurred while login")
                            }
                        }
                    }

                    // Called when no HTTP response was obtained. The throwable's message is shown
                    // to the user.
                    override fun onFailure(call: Call<User?>, t: Throwable) {
                        if (!isAdded) return
                        progressLogin.visibility = View.GONE
                        requireContext().showCustomToast(t.message.toNonNullString())
                    }
                })
            }
        } else {
            requireContext().showCustomToast(getString(R.string.no_internet_connection))
        }
    }

    /**
     * Plays the shake animation on the passcode container, tints all three indicators with
     * cancel_color and swaps the prompt. The red tint stays until the next edit of etPin or a
     * clear press on an empty field.
     */
    internal fun shakePasscodeView() {
        val animShake: Animation =
            AnimationUtils.loadAnimation(requireActivity(), R.anim.shake_anim)
        clPasscode?.startAnimation(animShake)
        view1?.backgroundTintList =
            ContextCompat.getColorStateList(requireActivity(), R.color.cancel_color)
        view2?.backgroundTintList =
            ContextCompat.getColorStateList(requireActivity(), R.color.cancel_color)
        view3?.backgroundTintList =
            ContextCompat.getColorStateList(requireActivity(), R.color.cancel_color)
        tvSelectText.text = "Incorrect PIN - Please Try Again"
    }
}
