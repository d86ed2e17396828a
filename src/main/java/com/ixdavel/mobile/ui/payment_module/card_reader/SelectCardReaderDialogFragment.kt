/*
 * A dialog that cannot be cancelled, which lists card readers and hands the chosen one to a
 * DialogDismissListener. onViewCreated loads the saved default reader and, from the arguments, a
 * JSON list of Stripe Terminal readers and a "stripe" flag. initViews then appends the logged-in
 * admin's business readers and connects the adapter, and setListeners attaches the two buttons.
 * Tapping a row stores either a BusinessCardReader or a Reader. Confirm returns the Stripe reader
 * when stripe is true and the business reader otherwise, and Cancel returns null. No result is
 * delivered unless setDialogDismissListener was called first.
 */
package com.ixdavel.mobile.ui.payment_module.card_reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.model.BusinessCardReader
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener
import com.ixdavel.mobile.utils.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.stripe.stripeterminal.external.models.Reader

class SelectCardReaderDialogFragment : DialogFragment() {
    private var btnConfirm: TextView? = null
    private var btnCancel: TextView? = null
    /**
     * Preloaded with the saved default reader, so in non-stripe mode Confirm succeeds without any
     * tap.
     */
    private var selectedCardReader: BusinessCardReader? = null
    /**
     * Set only by tapping a Reader row, so in stripe mode Confirm needs a tap first.
     */
    private var stripeReader: Reader? = null
    private var dialogDismissListener: DialogDismissListener? = null
    /**
     * The adapter is given this same list. Stripe readers from the arguments come first, and
     * business readers are appended after them.
     */
    private val cardReaders = ArrayList<Any>()
    /**
     * Decides which selection Confirm checks and returns. It stays false when there are no
     * arguments.
     */
    private var stripe = false

    override fun getTheme(): Int {
        return R.style.MyDialog
    }

    override fun onStart() {
        super.onStart()
        // With cancelling turned off, back and outside touches do nothing, so only the two buttons
        // close the dialog.
        dialog!!.setCancelable(false)
        // The dialog fills the screen width and takes its height from the content. This runs after
        // super.onStart, once the dialog window exists.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setDialogDismissListener(dialogDismissListener: DialogDismissListener?) {
        this.dialogDismissListener = dialogDismissListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_cardreader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            selectedCardReader = MyApp.ourInstance.myPreferences.defaultCardReader
            if (arguments != null) {
                val gson = Gson()
                val json = requireArguments().getString("readers")
                // The "readers" string is parsed as a list of Reader, and a null or empty result
                // adds nothing. Malformed JSON throws a JsonSyntaxException, which the catch below
                // handles. In that case initViews and setListeners are skipped and the buttons get
                // no handlers.
                val cr1: ArrayList<Reader>? = gson.fromJson(
                    json,
                    object : TypeToken<List<Reader?>?>() {}.type
                )
                if (cr1 != null && cr1.size > 0)
                    cardReaders.addAll(cr1)

                // If the "stripe" key is absent, getBoolean gives false.
                stripe = requireArguments().getBoolean("stripe")
            }
            initViews(view)
            setListeners()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }


    private fun initViews(view: View) {
        try {
            btnConfirm = view.findViewById(R.id.btnConfirm)
            btnCancel = view.findViewById(R.id.btnCancel)

            val rvReaders: RecyclerView = view.findViewById(R.id.rvCardReaders)

            val loggedInAdmin = MyApp.ourInstance.myPreferences.loggedInAdmin
            if (loggedInAdmin != null) {
                // Business readers are added after any Stripe readers already in the list.
                loggedInAdmin.selected_business?.card_readers?.let {
                    cardReaders.addAll(it)
                }
            }

            // The stored field depends on the tapped item's type, and either tap enables Confirm.
            // Both selections can be held at the same time, and Confirm chooses between them by
            // the stripe flag.
            val cardReaderAdapter = CardReaderAdapter(cardReaders, RecyclerviewItemClickListener { position, data ->
                try {
                    if (data is BusinessCardReader) {
                        selectedCardReader = data
                        btnConfirm!!.isEnabled = true
                    } else if (data is Reader) {
                        stripeReader = data
                        btnConfirm!!.isEnabled = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })

            rvReaders.adapter = cardReaderAdapter
            rvReaders.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // Checks the saved default's row by id and enables Confirm. In stripe mode the same id
            // is also compared against the Reader rows' ids or serials.
            if (selectedCardReader != null) {
                cardReaderAdapter.selectedId = selectedCardReader!!.id
                cardReaderAdapter.notifyDataSetChanged()
                btnConfirm!!.isEnabled = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListeners() {
        try {

            btnConfirm!!.setOnClickListener {
                try {

                    // Confirm checks only the selection that matches the mode. If that selection
                    // is missing, it shows a prompt and leaves the dialog open.
                    if (stripe) {
                        if (stripeReader == null) {
                            ToastUtils.makeSnackToast(activity, "Please select card reader")
                            return@setOnClickListener
                        }
                    } else {
                        if (selectedCardReader == null) {
                            ToastUtils.makeSnackToast(activity, "Please select card reader")
                            return@setOnClickListener
                        }
                    }
                    // The listener receives the chosen reader as an untyped value, either a Reader
                    // or a BusinessCardReader.
                    dialogDismissListener?.onDialogDismiss(if (stripe) stripeReader else selectedCardReader)
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            btnCancel!!.setOnClickListener {
                try {

                    // Cancel reports null so the caller can tell that no reader was chosen.
                    dialogDismissListener?.onDialogDismiss(null)
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
