/*
 * Holds the secret that Gson reads from the reply's token field.
 */
package com.ixdavel.mobile.network

import com.google.gson.annotations.SerializedName

data class ConnectionToken(
    @SerializedName("token") val secret: String
)
