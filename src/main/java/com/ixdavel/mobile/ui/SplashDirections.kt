/*
 * Builds NavDirections for the actions leaving the splash destination, which callers pass to
 * NavController.navigate. All actions except one are ActionOnlyNavDirections that carry only an
 * action id and no arguments. The pull-data action is a private data class that packs a
 * destination string into a Bundle. The private constructor means the class is used only through
 * its companion factory methods.
 */
package com.ixdavel.mobile.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixdavel.mobile.R

class SplashDirections private constructor() {
    private data class ActionSplashToPullData(
        val destination: String? = "null"
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_splash_to_pullData

        /**
         * Each call builds a new Bundle under the key "destination"; a null destination is stored
         * as null.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("destination", this.destination)
                return result
            }
    }

    companion object {
        fun actionSplashSelf(): NavDirections = ActionOnlyNavDirections(R.id.action_splash_self)

        fun actionSplashToLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_splash_to_login)

        fun actionSplashToSelectBusiness(): NavDirections =
                ActionOnlyNavDirections(R.id.action_splash_to_select_business)

        fun actionSplashToRegisterDevice(): NavDirections =
                ActionOnlyNavDirections(R.id.action_splash_to_registerDevice)

        fun actionSplashToDashboard(): NavDirections = ActionOnlyNavDirections(R.id.action_splash_to_dashboard)

        /**
         * The default is the four-character string "null", not a Kotlin null, so calling this with
         * no argument stores that text.
         */
        fun actionSplashToPullData(destination: String? = "null"): NavDirections = ActionSplashToPullData(destination)

        fun actionSplashToUserLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_splash_to_userLogin)
    }
}
