/*
 * Attaches to a reservation the one customer whose _id equals the reservation's _customer_id,
 * which Room fills as a single object.
 */
package com.ixdavel.mobile.data.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Reservation

class ReservationWithCustomer {
    @Embedded
    var reservation: Reservation? = null

    @Relation(parentColumn = "_customer_id", entityColumn = "_id")
    var customer: Customer? = null
}
