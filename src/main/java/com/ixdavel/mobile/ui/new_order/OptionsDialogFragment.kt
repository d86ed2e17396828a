/*
 * Serves as the base of small choice dialogs. A subclass passes its layout, its close button id
 * and a list of (button id, argument key, result) triples. When the view is created, each triple's
 * button is shown or hidden from its setting and wired to report its result; the close button
 * dismisses without reporting anything.
 */
package com.ixdavel.mobile.ui.new_order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.model.SiteSetting

/**
 * Option buttons, each shown when its site setting (an argument, as JSON) is "true" or "1"; a tap
 * reports the option's result to the dismiss listener.
 */
open class OptionsDialogFragment(
    private val layoutId: Int,
    private val closeId: Int,
    private val options: List<Triple<Int, String, String>>
) : DialogFragment() {
    private var dialogDismissListener: DialogDismissListener? = null

    fun setDialogDismissListener(listener: DialogDismissListener) {
        dialogDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(closeId).setOnClickListener { dismiss() }
        for ((buttonId, settingKey, result) in options) {
            // A missing argument reaches fromJson as null, giving a null value, so that button is
            // hidden.
            val value = Gson().fromJson(arguments?.getString(settingKey), SiteSetting::class.java)?.value
            val button = view.findViewById<View>(buttonId)
            // "TRUE" and "True" also match because case is ignored; "0", "false" or null hide the
            // button.
            button.visibility = if (value.equals("true", true) || value == "1") View.VISIBLE else View.GONE
            button.setOnClickListener {
                dialogDismissListener?.onDialogDismiss(result)
                dismiss()
            }
        }
    }
}
