/*
 * Builds the two argument-free navigation actions that leave the pull-data screen, one to the
 * dashboard and one to splash. The private constructor leaves the companion factories as the only
 * entry point.
 */
package com.ixdavel.mobile.ui.pull_data

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class PullDataDirections private constructor() {
  companion object {
    fun actionPullDataToDashboard(): NavDirections = ActionOnlyNavDirections(R.id.action_pullData_to_dashboard)

    fun actionPullDataToSplash(): NavDirections = ActionOnlyNavDirections(R.id.action_pullData_to_splash)
  }
}
