package com.ixdavel.mobile.model

/**
 * A deposit type of the business, kept in the preferences.
 */
class DepositType
