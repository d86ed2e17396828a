/*
 * Collects a one-time code, then swaps the code panel for a business-name panel within the same
 * layout once the input is non-blank. Finishing the second panel navigates to
 * user_business_detail. The text watcher only changes letter spacing, and confirmation checks only
 * that the input is not blank; no other validation of the code appears here.
 */
package com.ixdavel.mobile.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.ixdavel.mobile.R
import com.ixdavel.mobile.utils.disableForOneSecond

class OTP : Fragment() {

    private lateinit var etOtp: EditText
    private lateinit var btnConfirm: Button
    private lateinit var btnFinish: Button
    private lateinit var clOtp: ConstraintLayout
    private lateinit var clBusines: ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_otp,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etOtp = view.findViewById(R.id.etPin)
        btnConfirm = view.findViewById(R.id.btnConfirm)
        btnFinish = view.findViewById(R.id.btnFinish)
        clOtp = view.findViewById(R.id.clOtp)
        clBusines = view.findViewById(R.id.clBusinessName)
        etOtp.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trimming drops every character at or below a space, so whitespace-only input
                // counts as empty: "  " gives 0F spacing and "12" gives 0.5F.
                val string = etOtp.text.toString().trim { it <= ' ' }
                if (string.isNotEmpty()) {
                    etOtp.letterSpacing = 0.5F
                } else {
                    etOtp.letterSpacing = 0F
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        btnConfirm.setOnClickListener {
            disableForOneSecond(it)
            // trim() here also removes only characters at or below a space, so it matches the
            // watcher's test above.
            val string = etOtp.text.toString().trim()
            if (string.isNotEmpty()) {
                // The panels are toggled inside this fragment rather than through navigation, so
                // both must exist in fragment_otp.
                clOtp.visibility = View.GONE
                clBusines.visibility = View.VISIBLE
            } else {
                Toast.makeText(requireActivity(), "Please enter otp", Toast.LENGTH_SHORT).show()
            }
        }
        btnFinish.setOnClickListener {
            // The cast requires MainActivity as the host, and its onCreate must already have set
            // navController.
            disableForOneSecond(it)
            (requireActivity() as MainActivity).navController.navigate(R.id.user_business_detail)
        }
    }

}
