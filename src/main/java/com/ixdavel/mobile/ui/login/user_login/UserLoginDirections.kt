/*
 * Builds the navigation actions that leave the user login screen. The set-PIN action carries the
 * user name under the key "userName"; the select-business and login actions carry no arguments.
 * The private constructor means the companion factories are the only way to get these actions.
 */
package com.ixdavel.mobile.ui.login.user_login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class UserLoginDirections private constructor() {
  private data class ActionUserLoginToSetPin(
    val userName: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_userLogin_to_set_pin

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("userName", this.userName)
      return result
    }
  }

  companion object {
    fun actionUserLoginToSetPin(userName: String): NavDirections = ActionUserLoginToSetPin(userName)

    fun actionUserLoginToSelectBusiness(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userLogin_to_select_business)

    fun actionUserLoginToLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_userLogin_to_login)
  }
}
