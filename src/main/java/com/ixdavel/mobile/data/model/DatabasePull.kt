package com.ixdavel.mobile.data.model

import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.model.DepositType
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.model.User

/**
 * Everything the admin pulls for the selected business in one reply.
 */
data class DatabasePull(
    var site_settings: List<SiteSetting>? = null,
    var addons: List<Addon>? = null,
    var products: List<Product>? = null,
    var users: List<User>? = null,
    var categories: List<Category>? = null,
    var prep_locations: List<PrepLocation>? = null,
    var discounts: List<Discount>? = null,
    var customers: List<Customer>? = null,
    var floors: List<Floor>? = null,
    var table_statuses: List<TableStatus>? = null,
    var order_statuses: List<OrderStatuses>? = null,
    var deposit_types: List<DepositType>? = null,
    var payment_methods: List<PaymentMethod>? = null,
    var print_blocks: List<PrintBlock>? = null,
    var business: Business? = null,
    var vouchers: List<Voucher>? = null,
    var reservations: List<Reservation>? = null
)
