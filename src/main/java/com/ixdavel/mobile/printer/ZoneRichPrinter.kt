/*
 * Sends ESC/POS jobs to a network printer over plain TCP. connectPrinter opens a socket, and send
 * writes one job to it and then closes it, so each job needs its own connectPrinter call first.
 * Both run on one shared daemon thread, so a send queued after a connect finds that connect's
 * socket.
 */
package com.ixdavel.mobile.printer

import android.app.Activity
import android.graphics.Bitmap
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.model.PrintStructure
import com.ixdavel.mobile.model.PrintStyle
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MyPreferences
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors

/**
 * Network receipt printer: each ESC/POS job goes over a TCP connection to the printer's raw port (ip or ip:port,
 * 9100 by default).
 */
class ZoneRichPrinter(activity: Activity?) : EscPosPrinter(activity) {
    /**
     * Exposes the base class's block-bill setting to callers of this printer.
     */
    var printBlockBill: SiteSetting?
        get() = blockBill
        set(value) {
            blockBill = value
        }
    var zonerich: Socket? = null

    /**
     * A port after a colon overrides 9100, so "ip:9101" connects to port 9101. A non-numeric port
     * throws NumberFormatException, which the IllegalArgumentException handler logs. The connect
     * waits at most 3000 ms.
     */
    fun connectPrinter(ip: String) = io.execute {
        try {
            // Any earlier socket is closed before the new one replaces it.
            zonerich?.close()
            val address = ip.split(":")
            zonerich = Socket().apply {
                connect(InetSocketAddress(address[0], address.getOrNull(1)?.toInt() ?: 9100), 3000)
            }
        } catch (e: IOException) {
            LogUtils.e("PRINT::", "printer $ip not connected: $e")
        } catch (e: IllegalArgumentException) {
            LogUtils.e("PRINT::", "printer $ip not connected: $e")
        }
    }

    override fun send(bytes: ByteArray) = io.execute {
        val socket = zonerich ?: return@execute LogUtils.e("PRINT::", "printer not connected")
        // The socket is taken and cleared before writing, so a second send without a reconnect
        // only logs and prints nothing.
        zonerich = null
        try {
            socket.use { it.getOutputStream().write(bytes) }
        } catch (e: IOException) {
            LogUtils.e("PRINT::", e.toString())
        }
    }

    fun printOrderEposFoodHubSeqeunce(
        logo: Bitmap?,
        title: String?,
        ticketHeader: String?,
        headerAlignment: Int,
        dateTimeMode: String?,
        printTotalInPrint: Boolean,
        order: Order,
        structure: PrintStructure,
        listPrintStructure: List<PrintStyle>,
        footerA: String?,
        footerB: String?,
        orderTypeHeading: String?,
        settingMap: HashMap<String, String>,
        kitchenCopy: Boolean,
        myPreferences: MyPreferences?,
        voucherPaymentDoneAmount: Float
    ) = printSequence(
        listPrintStructure, logo, title, ticketHeader, headerAlignment, printTotalInPrint, order, structure, footerA,
        footerB, orderTypeHeading, settingMap, kitchenCopy, voucherPaymentDoneAmount
    )

    companion object {
        // Shared by all instances, so jobs to every network printer run one after another.
        private val io = Executors.newSingleThreadExecutor { Thread(it, "printer-io").apply { isDaemon = true } }
    }
}
