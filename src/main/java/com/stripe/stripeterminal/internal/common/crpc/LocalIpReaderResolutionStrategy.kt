package com.stripe.stripeterminal.internal.common.crpc

import com.stripe.core.crpcclient.CrpcServiceResolver
import com.stripe.stripeterminal.external.models.Reader

/**
 * A [CrpcServiceResolver.ResolutionStrategy] for resolving CRPC endpoints with local IP addresses
 */
internal object LocalIpReaderResolutionStrategy : CrpcServiceResolver.ResolutionStrategy {
    /**
     * Port used to connect to the reader
     */
    const val PORT = 4443

    /**
     * Only a Reader resolves to an https URL under its baseUrl on PORT; any other remote resolves
     * to an empty string.
     */
    override fun resolve(remote: Any): String =
        if (remote is Reader) {
            // The host name uses dashes in place of the dots of the IP address
            val ip = remote.ipAddress?.replace('.', '-')
            "https://$ip.${remote.baseUrl}:$PORT"
        } else {
            ""
        }
}
