/*
 * Wraps a plain lambda as a LiveData Observer whose equality and hash come from the wrapped
 * function. Two adapters around the same lambda therefore compare equal.
 */
package com.ixdavel.mobile.ui.pull_data

import androidx.lifecycle.Observer

private class PullDataObserverAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, kotlin.jvm.internal.FunctionAdapter {
    override fun onChanged(value: Any?) = function(value)
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else if (other !is Observer<*> || other !is kotlin.jvm.internal.FunctionAdapter)
            false
        else {
            this.functionDelegate == other.functionDelegate
        }
    }

    override fun hashCode() = functionDelegate.hashCode()
    override fun getFunctionDelegate(): Function<*> = function
}
