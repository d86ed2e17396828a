/*
 * Carries the optional destination navigation argument for the pull-data screen. It converts that
 * argument to and from a Bundle or a SavedStateHandle, both under the key "destination".
 */
package com.ixdavel.mobile.ui.pull_data

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PullDataArgs(
    val destination: String? = "null",
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("destination", this.destination)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("destination", this.destination)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PullDataArgs {
            // Sets the class loader before reading so the bundle can unpack its values with this
            // app's classes.
            bundle.classLoader = PullDataArgs::class.java.classLoader
            val __destination : String?
            if (bundle.containsKey("destination")) {
                __destination = bundle.getString("destination")
            } else {
                __destination = "null"
            }
            return PullDataArgs(__destination)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PullDataArgs {
            // Uses the same rule as fromBundle: an absent key gives the text "null", and a stored
            // null stays null.
            val __destination : String?
            if (savedStateHandle.contains("destination")) {
                __destination = savedStateHandle["destination"]
            } else {
                __destination = "null"
            }
            return PullDataArgs(__destination)
        }
    }
}
