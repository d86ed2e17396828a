package com.ixdavel.mobile.ui.new_order

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.Validators

class NewOrder : AppCompatActivity() {

    private var isBackPressed : Boolean = false
    private var order : Order? = null
    var progressBarDialog: androidx.appcompat.app.AlertDialog? = null

    // Leaves the screen once the bill is printed if the order is fully paid or a message was given
    private fun printBillFinish1(from_pay: Boolean,context: NewOrder,message: String){
        // Because && short-circuits, order is read only when from_pay is true; a null order then
        // throws NullPointerException.
        if (from_pay && ((CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1) || !Validators.isNullOrEmpty(message))){
            onBackPressed()
        }

    }

    /**
     * Same exit rule as printBillFinish1: from_pay plus a payment status of 1 or a non-empty
     * message.
     */
    private fun printBillFinish2(from_pay: Boolean,context: NewOrder,message: String){
        if (from_pay && ((CommonFunctions.orderPaymentStatus(order!!.total,order!!.total_paid)==1) || !Validators.isNullOrEmpty(message))){
            onBackPressed()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Errors while closing are only printed, so a failed upload or dismiss never crashes the
        // back press.
        try {
            backpRessed()
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    private fun backpRessed() {
        setResult(Activity.RESULT_OK)
        try {
            if (progressBarDialog != null){
                if (progressBarDialog!!.isShowing){
                    // The dismiss is posted to the UI thread, since a dialog must be touched from
                    // there.
                    runOnUiThread {
                        progressBarDialog!!.dismiss()
                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        isBackPressed = true
        uploadOrder()
        finish()
    }

}
