package com.ixdavel.mobile.model

/**
 * The restaurant kept in the preferences.
 */
class Restaurant
