/*
 * Holds a navigator of type N only weakly, so the view model does not keep it alive. Reading it
 * gives null if it was never set or has been collected.
 */
package com.ixdavel.mobile.ui.base

import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference

open class BaseViewModel<N> : ViewModel() {
    private var mNavigator: WeakReference<N>? = null

    var navigator: N?
        get() = mNavigator?.get()
        set(navigator) {
            this.mNavigator = WeakReference(navigator)
        }
}
