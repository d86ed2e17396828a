/*
 * Shows the signup details layout and moves to select_business when btnSignup is tapped; no form
 * fields are read or checked in this code.
 */
package com.ixdavel.mobile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.ixdavel.mobile.R
import com.ixdavel.mobile.utils.disableForOneSecond

class SignupForm : Fragment() {

    private lateinit var btnSignup: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_signup_details,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnSignup = view.findViewById(R.id.btnSignup)
        btnSignup.setOnClickListener {
            // Navigates by destination id rather than through a graph action, using the host
            // MainActivity, whose navController must already be initialised.
            disableForOneSecond(it)
            (requireActivity() as MainActivity).navController.navigate(R.id.select_business)
        }
    }

}
