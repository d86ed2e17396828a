/*
 * Carries one boolean navigation flag between screens and converts it to and from a Bundle or a
 * SavedStateHandle, always under the key "isFRomOrderHistory". The two to-methods write the flag
 * under that key, and the companion's from-methods read it back. When the key is missing they fall
 * back to false, which matches the constructor default, so a round trip keeps the value.
 */
package com.ixdavel.mobile.ui.order_history

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class OrderHistoryArgs(
    val isFRomOrderHistory: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isFRomOrderHistory", this.isFRomOrderHistory)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("isFRomOrderHistory", this.isFRomOrderHistory)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderHistoryArgs {
            bundle.classLoader = OrderHistoryArgs::class.java.classLoader
            val __isFRomOrderHistory : Boolean
            // A missing key is not an error: the flag becomes false.
            if (bundle.containsKey("isFRomOrderHistory")) {
                __isFRomOrderHistory = bundle.getBoolean("isFRomOrderHistory")
            } else {
                __isFRomOrderHistory = false
            }
            return OrderHistoryArgs(
                    __isFRomOrderHistory
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OrderHistoryArgs {
            val __isFRomOrderHistory : Boolean?
            if (savedStateHandle.contains("isFRomOrderHistory")) {
                __isFRomOrderHistory = savedStateHandle["isFRomOrderHistory"]
                // A key that is present but holds null is rejected with an exception rather than
                // turned into false, unlike a missing key.
                if (__isFRomOrderHistory == null) {
                    throw IllegalArgumentException("Argument \"isFRomOrderHistory\" of type boolean does not support null values")
                }
            } else {
                __isFRomOrderHistory = false
            }
            return OrderHistoryArgs(
                    __isFRomOrderHistory
            )
        }
    }
}
