package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A customer: local key _id, server id; the selected table and rider are screen state only.
 */
@Entity
data class Customer(
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0,
    var id: String? = null,
    var name: String? = null,
    var mobile: String? = null,
    var email: String? = null,
    var house_no: String? = null,
    var street: String? = null,
    var city: String? = null,
    var state: String? = null,
    var country: String? = null,
    var postcode: String? = null,
    var distance: String? = null,
    var no_guest: Int = 0,
    @Ignore
    var selectedTable: Table? = null,
    @Ignore
    var selectedRider: Rider? = null,
    @Ignore
    var tables: List<Any>? = null
)
