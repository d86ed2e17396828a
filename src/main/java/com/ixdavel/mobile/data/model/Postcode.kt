package com.ixdavel.mobile.data.model

/**
 * The result of a postcode lookup.
 */
data class Postcode(
    var street: String? = null,
    var thoroughfare_and_descriptor: String? = null,
    var dependent_locality: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var distance_mile: String? = null
)
