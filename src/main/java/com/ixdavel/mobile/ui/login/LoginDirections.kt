/*
 * Directions out of the login screen: one factory giving an argument-free action to business
 * selection, which Login uses after a successful sign-in.
 */
package com.ixdavel.mobile.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class LoginDirections private constructor() {
  companion object {
    fun actionLoginToSelectBusiness(): NavDirections =
        ActionOnlyNavDirections(R.id.action_login_to_select_business)
  }
}
