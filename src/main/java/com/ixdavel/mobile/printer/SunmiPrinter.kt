/*
 * Sends each ESC/POS job to the device's built-in print service as a raw Binder transaction. The
 * constructor binds to the service at once, and send works only after onServiceConnected has
 * stored the binder. A job sent before that, or after unBindService, is logged and dropped.
 */
package com.ixdavel.mobile.printer

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.model.PrintStructure
import com.ixdavel.mobile.model.PrintStyle
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MyPreferences

/** The device's built-in printer: the ESC/POS job goes to the built-in print service bound at construction. */
class SunmiPrinter(activity: Activity) : EscPosPrinter(activity) {
    private var service: IBinder? = null
    /**
     * Binding completes asynchronously, so service stays null until the system calls back. A
     * disconnect clears it again.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = binder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    /**
     * bindService returns false when the service cannot be found, and unBindService then skips
     * unbinding.
     */
    private var bound = activity.bindService(
        Intent("com.ixdavel.mobile.sdk.InnerPrinterService").setPackage("com.ixdavel.mobile.sdk"),
        connection,
        Context.BIND_AUTO_CREATE
    )

    fun unBindService(context: Context) {
        if (bound) context.unbindService(connection)
        bound = false
        service = null
    }

    fun setPrintBlockBill(setting: SiteSetting?) {
        blockBill = setting
    }

    override fun send(bytes: ByteArray) {
        // A one-way transaction: the byte array is the only payload, there is no reply parcel, and
        // the call returns without waiting for printing.
        val binder = service ?: return LogUtils.e("PRINT::", "built-in printer service not connected")
        val data = Parcel.obtain()
        try {
            data.writeByteArray(bytes)
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } catch (e: RemoteException) {
            LogUtils.e("PRINT::", e.toString())
        } finally {
            // The parcel goes back to the pool whether or not the transaction threw.
            data.recycle()
        }
    }

    /**
     * Prints the sections of listPrintStructure in their list order through printSequence.
     */
    fun printOrderEposFoodHubSeqeunce(
        listPrintStructure: List<PrintStyle>,
        logo: Bitmap?,
        title: String?,
        ticketHeader: String?,
        headerAlignment: Int,
        dateTimeMode: String?,
        printTotalInPrint: Boolean,
        order: Order,
        structure: PrintStructure,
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
}
