/*
 * Holds the register-device screen's only navigation action, an argument-free move to the splash
 * destination.
 */
package com.ixdavel.mobile.ui.register_device

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class RegisterDeviceDirections private constructor() {
  companion object {
    fun actionRegisterDeviceToSplash(): NavDirections = ActionOnlyNavDirections(R.id.action_registerDevice_to_splash)
  }
}
