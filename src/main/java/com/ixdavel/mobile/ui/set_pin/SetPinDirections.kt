/*
 * Provides the set-PIN screen's one navigation action, to the dashboard, which carries no
 * arguments.
 */
package com.ixdavel.mobile.ui.set_pin

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class SetPinDirections private constructor() {
  companion object {
    fun actionSetPinToDashboard(): NavDirections = ActionOnlyNavDirections(R.id.action_set_pin_to_dashboard)
  }
}
