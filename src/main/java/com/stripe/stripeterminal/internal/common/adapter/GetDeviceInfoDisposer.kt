/*
 * Wraps a Disposable as a no-argument function that disposes that subscription when invoked.
 */
package com.stripe.stripeterminal.internal.common.adapter

import io.reactivex.rxjava3.disposables.Disposable

internal class GetDeviceInfoDisposer(
    private val subscription: Disposable
) : Function0<Unit> {

    override fun invoke() =
        subscription.dispose()
}
