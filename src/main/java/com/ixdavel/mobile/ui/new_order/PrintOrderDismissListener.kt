/*
 * Handles the result of a print-choice dialog. It acts only when the result is a string. It closes
 * the checkout dialog, saves the print-bill preference and sets the order's action id from the
 * choice. It then hands a print block to NewOrder's UpdateOrderStatusAsyncTask. Inside that block,
 * "print_bill" prints the full bill, and "print_all" goes through the default printer's
 * prep-location send when a printer model name is set, then prints the bill.
 */
package com.ixdavel.mobile.ui.new_order

import android.app.Dialog
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.utils.CommonFunctions

class PrintOrderDismissListener(
    private val cartCheckoutDialog: Dialog?,
    private val newOrder: NewOrder
) :
    DialogDismissListener {
    override fun onDialogDismiss(response: Any?) {
        // Non-string results, including null, are ignored, so nothing is dismissed, saved or
        // printed.
        if (response is String) {
            cartCheckoutDialog?.let {
                if (cartCheckoutDialog!=null) {
                    cartCheckoutDialog.dismiss()

                }
            }
            newOrder.myPreferences.saveIsPrintBill(true)

            if (response.equals("print_bill", ignoreCase = true)) {
                // "print_bill" maps to action id "5" and "print_all" to "6". Any other string
                // keeps the current id but still starts the status update. The order must be
                // non-null here.
                newOrder.order!!.order_action_id = "5"

            } else if (response.equals("print_all", ignoreCase = true)) {
                newOrder.order!!.order_action_id = "6"
            }

            // Printing is not run directly but passed as the block to the status update. For a
            // response other than the two known ones, that block does nothing.
            newOrder.UpdateOrderStatusAsyncTask {
                if (response.equals("print_bill", ignoreCase = true)) {
                    newOrder.createBillPrint("Full Order", false, true,false)
                } else if (response.equals("print_all", ignoreCase = true)) {
                    try {
                        val kotPrinter = newOrder.defaultPrinter
                        // A default printer that has a model name triggers the progress dialog and
                        // the prep-location send. Without one, a toast is shown and the bill
                        // prints after a one-second delay.
                        if (kotPrinter?.printer_model_name != null) {

                            // Show the progress bar dialog
                            newOrder.runOnUiThread(Runnable {
                                newOrder.progressBarDialog!!.show()
                            })

                            // Call the asynchronous task
                            newOrder.prepLocationSenderAsync("Full Order",false) {

                                CommonFunctions.functionThatDelay(1000)

                                // Print the bill after the delay
                                newOrder.createBillPrint("", false,true,false)
                                null
                            }
                        } else {

                            newOrder.showToastInPostExecute(false)
                            CommonFunctions.functionThatDelay(1000)

                            // Print the bill after the delay
                            newOrder.createBillPrint("", false, true,false)
                        }
                    } catch (e: Exception) {
                        // Any exception in the print_all path falls back to printing the bill
                        // directly, so a bill is still attempted.
                        e.printStackTrace()
                        newOrder.createBillPrint("", false, true,false)
                    }

                }

            }


        }
    }
}
