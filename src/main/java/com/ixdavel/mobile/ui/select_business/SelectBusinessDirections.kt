/*
 * Builds the argument-free navigation action from business selection to device registration; the
 * private constructor leaves only the companion function.
 */
package com.ixdavel.mobile.ui.select_business

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class SelectBusinessDirections private constructor() {
  companion object {
    fun actionSelectBusinessToRegisterDevice(): NavDirections =
        ActionOnlyNavDirections(R.id.action_select_business_to_registerDevice)
  }
}
