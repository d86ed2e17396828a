/*
 * Runs an optional follow-up action and reports failure to the uploader service if it throws, or
 * reports success straight away when there is none.
 */
package com.ixdavel.mobile.service

class FetchOrderOfflineNextStep(private val nextMethod: (() -> Unit)?, private val service: SingleOrderUploaderService) {
    fun run() {
        if(nextMethod != null) {
            try {
                nextMethod.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
                service.publishResult(false, "")
            }
        } else {
            service.publishResult(true, "")
        }
    }
}
