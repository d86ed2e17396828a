package com.ixdavel.mobile.printer

import android.app.Activity

// The network receipt printer (ZoneRich), with the members its callers use. Talking to the device
// belongs to the printing issue and is not written yet: each connect or print call fails.
class ZoneRichPrinter(var activity: Activity?) {
    var printBlockBill: Any? = null
    var zonerich: Any? = null

    fun connectPrinter(ip: String): Unit = throw UnsupportedOperationException("ZoneRich printing is not written yet ($ip)")
    fun printCardReaderReceipt(vararg args: Any?): Unit = throw UnsupportedOperationException("ZoneRich printing is not written yet")
    fun printOrderEpos(vararg args: Any?): Unit = throw UnsupportedOperationException("ZoneRich printing is not written yet")
    fun printOrderEposFoodHubSeqeunce(vararg args: Any?): Unit = throw UnsupportedOperationException("ZoneRich printing is not written yet")
    fun openCashDrawer(): Unit = throw UnsupportedOperationException("ZoneRich printing is not written yet")
}
