package com.ixdavel.mobile.model

/**
 * A business the admin can manage: card payment keys, printers, card readers and receipt texts.
 */
data class Business(
    var id: String? = null,
    var name: String? = null,
    var s_account_id: String? = null,
    var stripe_mode: String? = null,
    var stripe_public_key_live: String? = null,
    var stripe_public_key_test: String? = null,
    var stripe_private_key_live: String? = null,
    var stripe_private_key_test: String? = null,
    var statement_descriptor: String? = null,
    var statement_description: String? = null,
    var merchant_service: Boolean = false,
    var is_qr_print_on_bill: Boolean = false,
    var auto_customer_print: String? = null,
    var auto_merchant_print: String? = null,
    var header_a: String? = null,
    var header_b: String? = null,
    var footer_a: String? = null,
    var footer_b: String? = null,
    var dine_in_number_of_print: Int = 0,
    var delivery_number_of_print: Int = 0,
    var collection_number_of_print: Int = 0,
    var default_number_of_print: Int = 0,
    var admin_permissions: MerchantUserPermission? = null,
    var supervisor_permissions: MerchantUserPermission? = null,
    var printers: ArrayList<Printer>? = null,
    var card_readers: List<BusinessCardReader>? = null
)
