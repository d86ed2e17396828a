package com.ixdavel.mobile.model

/**
 * The merchant permissions of a business role (admin or supervisor).
 */
class MerchantUserPermission
