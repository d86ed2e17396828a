/*
 * On each session-token change, resets the adapter's transaction manager and then calls update on
 * the adapter, in that order.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.internal.common.tokenrepositories.SessionTokenRepository

internal class ConnectUsbReaderOperationTokenListener(
    private val adapter: BbposUsbAdapterLegacy
) : SessionTokenRepository.TokenChangeListener {
    override fun onSessionTokenChanged(token: String) {
        adapter.transactionManager.reset()
        adapter.update()
    }
}
