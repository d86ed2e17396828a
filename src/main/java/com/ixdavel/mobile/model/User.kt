package com.ixdavel.mobile.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A staff user; permissions are kept on the row as JSON text in string_permission.
 */
@Entity
data class User(
    @PrimaryKey
    var id: String = "",
    var name: String? = null,
    var username: String = "",
    var password: String? = null,
    var type: String? = null,
    var string_permission: String? = null,
    @Ignore
    var permissions: EposUserPermission? = null
)
