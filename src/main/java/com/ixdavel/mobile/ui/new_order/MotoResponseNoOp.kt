/*
 * Empty callback for Moto responses; invoking it has no effect.
 */
package com.ixdavel.mobile.ui.new_order

val MotoResponseNoOp: () -> Unit = {}
