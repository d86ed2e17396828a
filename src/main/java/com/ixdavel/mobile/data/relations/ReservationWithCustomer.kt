package com.ixdavel.mobile.data.relations

import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.data.model.Reservation

/**
 * A reservation with its customer; either stays null until assigned.
 */
class ReservationWithCustomer {
    var reservation: Reservation? = null

    var customer: Customer? = null
}
