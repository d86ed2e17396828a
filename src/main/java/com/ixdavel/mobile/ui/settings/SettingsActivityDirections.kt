/*
 * Provides the settings activity's one navigation action, to the dashboard, which carries no
 * arguments.
 */
package com.ixdavel.mobile.ui.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class SettingsActivityDirections private constructor() {
  companion object {
    fun actionSettingsActivityToDashboard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settingsActivity_to_dashboard)
  }
}
