/*
 * Navigation directions out of the dashboard. Each companion factory returns a NavDirections with
 * a single action id, and two of them also carry one Bundle argument. Callers can only use the
 * factories, because the constructor and the argument-carrying classes are private.
 */
package com.ixdavel.mobile.ui.dashboard

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class DashboardDirections private constructor() {
  /**
   * As a data class, two directions with the same flag compare equal. getArguments builds a fresh
   * Bundle on every call.
   */
  private data class ActionDashboardToOrderHistory(
    val isFRomOrderHistory: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_dashboard_to_orderHistory

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The Bundle key is spelled exactly like the property, including its capital R. For example,
      // actionDashboardToOrderHistory(true) yields a Bundle with isFRomOrderHistory=true.
      result.putBoolean("isFRomOrderHistory", this.isFRomOrderHistory)
      return result
    }
  }

  private data class ActionDashboardToPullData(
    val destination: String? = "null"
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_dashboard_to_pullData

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("destination", this.destination)
      return result
    }
  }

  companion object {
    fun actionDashboardToOrderHistory(isFRomOrderHistory: Boolean = false): NavDirections =
        ActionDashboardToOrderHistory(isFRomOrderHistory)

    fun actionDashboardToPullData(destination: String? = "null"): NavDirections =
        ActionDashboardToPullData(destination)

    /**
     * Action-only directions carry no arguments, so navigating with them passes an empty argument
     * Bundle.
     */
    fun actionDashboardToUserLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_userLogin)

    fun actionDashboardToLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_login)

    fun actionDashboardSelf(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_self)

    fun actionDashboardToSettingsActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_settingsActivity)

    fun actionDashboardToExternalPayment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_dashboard_to_externalPayment)
  }
}
