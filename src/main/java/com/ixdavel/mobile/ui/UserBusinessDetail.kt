/*
 * Shows the user and business detail layout and navigates to set_pin when btnSetPin is tapped.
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

class UserBusinessDetail : Fragment() {

    private lateinit var btnSetPin: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_user_business_detail,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnSetPin = view.findViewById(R.id.btnSetPin)
        btnSetPin.setOnClickListener {
            // The toolbar stays hidden across this move, since MainActivity's listener hides it on
            // both user_business_detail and set_pin.
            disableForOneSecond(it)
            (requireActivity() as MainActivity).navController.navigate(R.id.set_pin)
        }
    }

}
