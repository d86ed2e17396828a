/*
 * Builds the version info sent with observability CRPC requests. It inherits the rest of its
 * request context from PlymouthRequestContextProvider and replaces only getVersionInfo, so only
 * the client type and version string differ.
 */
package com.stripe.stripeterminal.internal.common.crpc

import com.stripe.proto.model.common.VersionInfoPb
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.appinfo.ApplicationInformation

/**
 * Request context provider for observability CRPC calls
 */
internal class ObservabilityRequestContextProvider(
    rpcSessionTokenProvider: RpcSessionTokenProvider,
    private val appInfo: ApplicationInformation,
    terminalStatusManager: TerminalStatusManager,
) : PlymouthRequestContextProvider(rpcSessionTokenProvider, appInfo, terminalStatusManager) {
    override fun getVersionInfo(): VersionInfoPb =
        VersionInfoPb(
            client_type = if (appInfo.embeddedWithinStripeReactNativeSdk) {
                VersionInfoPb.ClientType.RN_ANDROID_SDK
            } else {
                VersionInfoPb.ClientType.ANDROID_SDK
            },
            version_string = "2.17.1",
        )
}
