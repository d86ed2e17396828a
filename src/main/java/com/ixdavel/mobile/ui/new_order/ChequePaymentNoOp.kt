/*
 * Empty callback for cheque payments; invoking it has no effect.
 */
package com.ixdavel.mobile.ui.new_order

val ChequePaymentNoOp: () -> Unit = {}
