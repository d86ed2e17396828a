package com.ixdavel.mobile.printer

import android.app.Activity
import android.content.Context
import com.ixdavel.mobile.model.PrintStyle

// The built-in printer of Sunmi devices, with the members its callers use. Printing on the device
// belongs to the printing issue and is not written yet: each print call fails.
class SunmiPrinter(private var activity: Activity?) {
    private var printBlockBill: Any? = null

    fun setPrintBlockBill(block: Any?) { printBlockBill = block }
    fun unBindService(context: Context) { activity = null }
    fun printCardReaderReceipt(vararg args: Any?): Unit = throw UnsupportedOperationException("Sunmi printing is not written yet")
    fun printOrderEpos(vararg args: Any?): Unit = throw UnsupportedOperationException("Sunmi printing is not written yet")
    fun printOrderEposFoodHubSeqeunce(listPrintStructure: List<PrintStyle>, vararg args: Any?): Unit = throw UnsupportedOperationException("Sunmi printing is not written yet")
    fun openCashDrawer(): Unit = throw UnsupportedOperationException("Sunmi printing is not written yet")
}
