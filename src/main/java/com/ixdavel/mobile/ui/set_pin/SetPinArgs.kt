/*
 * Wraps the set-PIN screen's single userName argument and converts it to and from a Bundle under
 * the key "userName".
 */
package com.ixdavel.mobile.ui.set_pin

import android.os.Bundle
import androidx.navigation.NavArgs

data class SetPinArgs(
    val userName: String = ""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("userName", this.userName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SetPinArgs {
            // Sets the class loader so that the Bundle can read back values of this module's
            // classes.
            bundle.classLoader = SetPinArgs::class.java.classLoader
            val __userName : String?
            if (bundle.containsKey("userName")) {
                __userName = bundle.getString("userName")
                // A key that is present but holds null is rejected, while a key that is missing
                // entirely falls back to "".
                if (__userName == null) {
                    throw IllegalArgumentException("Argument \"userName\" is marked as non-null but was passed a null value.")
                }
            } else {
                __userName = ""
            }
            return SetPinArgs(__userName)
        }
    }
}
