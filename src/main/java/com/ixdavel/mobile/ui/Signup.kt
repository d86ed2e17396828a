/*
 * Shows the signup options and navigates to signup_form when the email row is tapped, using the
 * navController of the host MainActivity.
 */
package com.ixdavel.mobile.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ixdavel.mobile.R
import com.ixdavel.mobile.utils.disableForOneSecond

class Signup : Fragment() {

    private lateinit var llEmail: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_signup,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        llEmail = view.findViewById(R.id.llEmail)
        llEmail.setOnClickListener {
            // The cast to MainActivity throws ClassCastException if this fragment is placed in any
            // other activity.
            disableForOneSecond(it)
            (requireActivity() as MainActivity).navController.navigate(R.id.signup_form)
        }
    }

}
