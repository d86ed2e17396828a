/*
 * Declares callbacks that receive either a result model or a model with an error message.
 */
package com.ixdavel.mobile.network

interface ResponseListener {
    abstract fun onResponse(model: Any?)
    abstract fun onError(model: Any?, errorMsg: String)
}
