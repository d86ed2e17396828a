/*
 * Holds an admin account: nullable text fields, two flags that default to false, a list of
 * businesses, and the one selected.
 */
package com.ixdavel.mobile.model

import java.util.ArrayList

/**
 * As a data class, equals and hashCode cover every field, including the mutable businesses list,
 * so changing any field changes its hash.
 */
data class Admin(
        var id: String? = null,
        var first_name: String? = null,
        var last_name: String? = null,
        var image: String? = null,
        var image_url: String? = null,
        var thumb_url: String? = null,
        var parent_id: String? = null,
        var dob: String? = null,
        var contact_emails: String? = null,
        var contact_numbers: String? = null,
        var residential_address: String? = null,
        var login_email: String? = null,
        var password: String? = null,
        var reseller: Boolean = false,
        var disabled: Boolean = false,
        var selected_business: Business? = null,
        var businesses: ArrayList<Business>? = null
)
