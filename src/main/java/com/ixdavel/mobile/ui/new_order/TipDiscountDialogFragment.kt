/*
 * Shows a full-screen numpad dialog in which the user enters a discount, tip or service charge as
 * a percentage or a flat amount, previews it as a row in the order's charge list, and hands the
 * final amount to a DialogDismissListener. The caller passes the title, task kind, sub_total,
 * grand_total and a Gson-encoded charge list as arguments. onViewCreated reads these before it
 * runs initViews, setListeners and setUpAmount, in that order. Every text change, whether from a
 * numpad key or a mode switch, runs calculateDiscount, which rewrites or appends the last charge
 * row. The percentage or flat choice is held only in the activated state of the two toggle
 * layouts.
 */
package com.ixdavel.mobile.ui.new_order

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.adapter.AmountSelectionAdapter
import com.ixdavel.mobile.adapter.OrderChargesAdapter
import com.ixdavel.mobile.interface_.DialogDismissListener
import com.ixdavel.mobile.model.NumpadModel
import com.ixdavel.mobile.model.OrderCharges
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.DISCOUNT_
import com.ixdavel.mobile.utils.GRATITUDE
import com.ixdavel.mobile.utils.MoneyTextWatcher
import com.ixdavel.mobile.utils.SERVICE_CHARGE
import com.ixdavel.mobile.utils.currencySymbol
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class TipDiscountDialogFragment : DialogFragment() {
    /**
     * Receives the computed amount when apply succeeds; if it is never set, apply neither reports
     * an amount nor dismisses.
     */
    private var dialogDismissListener: DialogDismissListener? = null
    /**
     * Numpad cells, filled in place by setUpAmount after initViews has already passed this list to
     * the adapter.
     */
    private val amountSelectionList: ArrayList<NumpadModel> = arrayListOf()
    private var ivPercentage: ImageView? = null
    private var tvPercentage: TextView? = null
    private var clPercentage: ConstraintLayout? = null
    private var txtSymbol: TextView? = null
    private var txtSymbolPound: TextView? = null
    private var clFlat: ConstraintLayout? = null
    private var ivFlat: ImageView? = null
    private var tvFlat: TextView? = null
    private var ivCloseDiscount: ImageView? = null
    private var rvNumbers: RecyclerView? = null
    private var rvDiscountCharges: RecyclerView? = null
    private var etDiscountAmount: EditText? = null
    private var tvCartTotal: TextView? = null
    private var btnApplyDiscount: TextView? = null
    private var tvDiscountTitle: TextView? = null
    /**
     * Compared case-insensitively with DISCOUNT_, GRATITUDE and SERVICE_CHARGE, and used only to
     * pick the apply button's label.
     */
    private var isFromWhichTask: String? = null
    private var title: String? = null
    /**
     * subTotal is the base for percentage amounts, while grandTotal is only displayed in
     * tvCartTotal.
     */
    private var subTotal = 0f
    private var grandTotal = 0f
    /**
     * Charges decoded from the arguments; while isDiscountAdded is true, the last element is the
     * row this dialog edits.
     */
    private val orderCharges: ArrayList<OrderCharges> = arrayListOf()
    /**
     * calculateDiscount appends a row only while this is false and then sets it true, so each
     * dialog adds at most one row.
     */
    var isDiscountAdded = false
    lateinit var discountChargesAdapter: OrderChargesAdapter
    /**
     * Gson target type for the orderCharges argument, built through a TypeToken so that the list's
     * element type is kept at runtime.
     */
    val type: Type = object : TypeToken<ArrayList<OrderCharges?>?>() {}.type
    override fun getTheme(): Int {
        return com.ixdavel.mobile.R.style.MyDialog
    }

    fun setDialogDismissListener(dialogDismissListener: DialogDismissListener?) {
        this.dialogDismissListener = dialogDismissListener
    }

    /**
     * Runs on each start: the dialog can no longer be cancelled by back press or outside taps, so
     * within this class only the close icon or a successful apply dismisses it, and the window is
     * stretched to fill the screen.
     */
    override fun onStart() {
        super.onStart()
        dialog!!.setCancelable(false)
        val window = dialog!!.window
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.ixdavel.mobile.R.layout.dialog_discount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Without arguments every field keeps its default and orderCharges stays empty, so the
            // first calculation appends a new row.
            if (arguments != null) {
                title = requireArguments().getString("title")
                isFromWhichTask = requireArguments().getString("isFromWhichTask")
                subTotal = requireArguments().getFloat("sub_total", 0f)
                grandTotal = requireArguments().getFloat("grand_total", 0f)
                // A malformed JSON string throws here and is caught below, so initViews,
                // setListeners and setUpAmount are skipped and the dialog shows without listeners.
                orderCharges.addAll(
                    Gson().fromJson(requireArguments().getString("orderCharges"), type)
                )
                // A last charge named as this dialog (any case) is treated as the preview row, so
                // later edits overwrite it instead of appending a second one.
                if (orderCharges.isNotEmpty() && orderCharges[orderCharges.size - 1].chargeName.toNonNullString()
                        .equals(title.toNonNullString(), true)
                ) {
                    isDiscountAdded = true
                }
            }
            // Order matters: initViews binds the views and adapters, setListeners needs
            // clPercentage and clFlat to be bound already, and setUpAmount fills the numpad list
            // last.
            initViews(view)
            setListeners()
            setUpAmount()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds twelve cells for the three-column grid: digits 1 to 9 fill the first three rows, then
     * come a cell flagged by the second argument, 0, and a cell flagged by the third argument.
     * clear() keeps a repeated call from doubling the list.
     */
    private fun setUpAmount() {
        amountSelectionList.clear()
        amountSelectionList.add(NumpadModel(1, false, false))
        amountSelectionList.add(NumpadModel(2, false, false))
        amountSelectionList.add(NumpadModel(3, false, false))
        amountSelectionList.add(NumpadModel(4, false, false))
        amountSelectionList.add(NumpadModel(5, false, false))
        amountSelectionList.add(NumpadModel(6, false, false))
        amountSelectionList.add(NumpadModel(7, false, false))
        amountSelectionList.add(NumpadModel(8, false, false))
        amountSelectionList.add(NumpadModel(9, false, false))
        amountSelectionList.add(NumpadModel(10, true, false))
        amountSelectionList.add(NumpadModel(0, false, false))
        amountSelectionList.add(NumpadModel(11, false, true))
    }

    private fun initViews(view: View) {
        try {
            tvDiscountTitle = view.findViewById(com.ixdavel.mobile.R.id.tvDiscountTitle)
            btnApplyDiscount = view.findViewById(com.ixdavel.mobile.R.id.btnApplyDiscount)
            rvNumbers = view.findViewById(com.ixdavel.mobile.R.id.rvNumbers)
            rvDiscountCharges = view.findViewById(com.ixdavel.mobile.R.id.rvDiscountCharges)
            etDiscountAmount = view.findViewById(com.ixdavel.mobile.R.id.etDiscountAmount)
            clPercentage = view.findViewById(com.ixdavel.mobile.R.id.clPercantage)
            clFlat = view.findViewById(com.ixdavel.mobile.R.id.clFlat)
            ivPercentage = view.findViewById(com.ixdavel.mobile.R.id.ivPercentage)
            tvPercentage = view.findViewById(com.ixdavel.mobile.R.id.tvPercentage)
            txtSymbol = view.findViewById(com.ixdavel.mobile.R.id.txtSymbol)
            txtSymbolPound = view.findViewById(com.ixdavel.mobile.R.id.txtSymbolPound)
            ivFlat = view.findViewById(com.ixdavel.mobile.R.id.ivFlat)
            tvFlat = view.findViewById(com.ixdavel.mobile.R.id.tvFlat)
            tvCartTotal = view.findViewById(com.ixdavel.mobile.R.id.tvCartTotal)
            ivCloseDiscount = view.findViewById(com.ixdavel.mobile.R.id.ivCloseDiscount)

            // Shows grandTotal, while percentages are later taken of subTotal; MyApp.df formats
            // both this text and the charge rows.
            if (tvCartTotal != null) tvCartTotal?.text =
                "${currencySymbol}${
                    MyApp.df.format(grandTotal)
                }"
            if (tvDiscountTitle != null) tvDiscountTitle?.text = title

            etDiscountAmount?.addTextChangedListener(
                MoneyTextWatcher(
                    etDiscountAmount!!
                )
            )

            // Added after MoneyTextWatcher, so on every change this watcher runs after it.
            etDiscountAmount?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Runs after every edit, including the setText calls from the numpad and the mode
                // toggles, so the preview row follows each keystroke.
                override fun afterTextChanged(s: Editable?) {
                    // The symbol shown follows the mode: txtSymbolPound for flat and txtSymbol for
                    // percentage; empty input hides both.
                    if (s == null || s.isEmpty()) {
                        txtSymbol?.visibility = View.GONE
                        txtSymbolPound?.visibility = View.GONE
                    } else {
                        if (clFlat!!.isActivated) {
                            txtSymbolPound?.visibility = View.VISIBLE
                        } else {
                            txtSymbol?.visibility = View.VISIBLE
                        }
                    }
                    calculateDiscount()
                    // Enables apply only when the value is above zero after £, commas and dots are
                    // stripped; for example "0.00" becomes "000" and disables it, while "0.50"
                    // becomes "050" and enables it.
                    btnApplyDiscount?.isEnabled = when {
                        s?.toString().toNonNullString().equals("") -> false
                        else -> s?.toString().toNonNullString().replace(Regex("[£,.]"), "")
                            .toFloat() > 0
                    }
                }
            })

            // Numpad handler: blank cells do nothing, delete works on the digits only, and every
            // other cell appends its digit to the current text.
            val amountSelectionAdapter1 = AmountSelectionAdapter(activity, amountSelectionList, 0,
                { model, posi ->
                    when {
                        model.isBlankNumber -> {}
                        model.isDelete -> {
                            // Delete strips £, commas and dots before it drops the last character,
                            // so "12.34" becomes "1234" and then "123".
                            val inputText: String = etDiscountAmount!!.text.toString()
                            val rawInputText: String = inputText.replace(Regex("[£,.]"), "")
                            rawInputText.replace(Regex("[^\\d]"), "")
                            etDiscountAmount?.setText(if (rawInputText.toNonNullString() != "") rawInputText.dropLast(1) else "")
                        }
                        else -> {
                            // Appending goes through setText, so both text watchers fire and
                            // calculateDiscount updates the preview.
                            etDiscountAmount?.setText(etDiscountAmount?.text.toString() + model.number.toString())
                        }
                    }
                })
            rvNumbers?.layoutManager = GridLayoutManager(activity, 3)
            rvNumbers?.adapter = amountSelectionAdapter1

            // calculateDiscount calls notifyDataSetChanged on this adapter after each change to
            // orderCharges.
            discountChargesAdapter = OrderChargesAdapter(orderCharges)
            rvDiscountCharges?.layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
            rvDiscountCharges?.adapter = discountChargesAdapter

            // Percentage mode is the default: its toggle gets white styling with black content and
            // is marked activated, while clFlat stays unactivated, which every later mode check
            // reads as percentage.
            clPercentage?.background = ContextCompat.getDrawable(
                requireActivity(),
                com.ixdavel.mobile.R.drawable.rounded_corner_6_filled_white
            )
            tvPercentage?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    com.ixdavel.mobile.R.color.black
                )
            )
            ivPercentage?.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    com.ixdavel.mobile.R.color.black
                )
            )
            clPercentage?.isActivated = true

            // Any other task value leaves the button label set by the layout.
            if (isFromWhichTask.toNonNullString().equals(DISCOUNT_, true)) {
                btnApplyDiscount?.text = getString(com.ixdavel.mobile.R.string.apply_discount)
            } else if (isFromWhichTask.toNonNullString().equals(GRATITUDE, true)) {
                btnApplyDiscount?.text = getString(com.ixdavel.mobile.R.string.apply_tips)
            } else if (isFromWhichTask.toNonNullString().equals(SERVICE_CHARGE, true)) {
                btnApplyDiscount?.text = getString(com.ixdavel.mobile.R.string.apply_service_charge)
            }
        } catch (exce: Exception) {
            exce.printStackTrace()
        }
    }

    /**
     * Keeps the preview row in step with the input. The text is parsed with commas removed; in
     * percentage mode it becomes a share of subTotal, in flat mode it is used as entered, and the
     * result is formatted with MyApp.df into the last row or a new one.
     */
    private fun calculateDiscount() {
        if (etDiscountAmount?.text.isNullOrEmpty()) {
            if (isDiscountAdded) {
                // Empty input keeps the row but shows 0.00. If no row exists yet, a row named by
                // the title is appended once.
                orderCharges[orderCharges.size - 1].amount = "0.00"
            } else {
                orderCharges.add(
                    OrderCharges(
                        title.toNonNullString(), "0.00"
                    )
                )
            }
            isDiscountAdded = true
        } else {
            // Mode is read from clFlat's activated flag, which only the two toggle listeners
            // change after initViews.
            val isFlatAmountSelected = clFlat!!.isActivated
            var discountAmount =
                etDiscountAmount?.text.toString().replace(",", "").toFloat()

            // With 150 in percentage mode the row keeps its previous amount and isDiscountAdded is
            // left as it was.
            if (discountAmount > 100f && !isFlatAmountSelected) {
                // a percentage above 100 leaves the charges unchanged
            } else {
                if (!isFlatAmountSelected) {
                    // The percentage is taken of subTotal, not the grandTotal shown above. For
                    // example, subTotal 40 with 15 gives 6.00. When subTotal is 0, the amount
                    // is 0.
                    discountAmount = if (subTotal > 0) (subTotal * discountAmount) / 100 else 0f
                }
                // Overwrites this dialog's row when it exists, otherwise appends one named by the
                // title; a flat entry of 12.5 is stored as MyApp.df's format of 12.5.
                if (isDiscountAdded) {
                    orderCharges[orderCharges.size - 1].amount =
                        MyApp.df.format(discountAmount)
                } else {
                    orderCharges.add(
                        OrderCharges(
                            title.toNonNullString(),
                            MyApp.df.format(discountAmount)
                        )
                    )
                }
                isDiscountAdded = true
            }
        }
        // Runs on every path, including the over-100 case where no row changed.
        discountChargesAdapter.notifyDataSetChanged()
    }

    /**
     * Wires the two mode toggles, apply and close; the toggles mirror each other, and each starts
     * by clearing the input.
     */
    private fun setListeners() {
        try {
            clPercentage!!.setOnClickListener {
                // Clearing first fires the watchers while the old mode is still active; with empty
                // text they hide both symbols and set the preview row to 0.00, and the lines below
                // then show this mode's symbol.
                etDiscountAmount?.setText("")
                txtSymbolPound?.visibility = View.GONE
                txtSymbol?.visibility = View.VISIBLE
                etDiscountAmount?.hint = "15%"
                it.disableForOneSecond()
                // Both flags are set together so that only one toggle is activated, which
                // calculateDiscount and the apply handler both read through clFlat.
                clPercentage?.isActivated = true
                clFlat?.isActivated = false
                clPercentage!!.background = ContextCompat.getDrawable(
                    requireActivity(),
                    com.ixdavel.mobile.R.drawable.rounded_corner_6_filled_white
                )
                tvPercentage?.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.black
                    )
                )
                ivPercentage?.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.black
                    )
                )
                clFlat?.background = ContextCompat.getDrawable(
                    requireActivity(),
                    com.ixdavel.mobile.R.drawable.rounded_corner_6_filled_grey
                )
                tvFlat?.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.white
                    )
                )
                ivFlat?.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.white
                    )
                )
            }

            // Mirrors the percentage toggle: it clears the input, shows txtSymbolPound and swaps
            // the styling so that flat becomes the activated toggle.
            clFlat!!.setOnClickListener {
                etDiscountAmount?.setText("")
                etDiscountAmount?.hint = "£15"
                txtSymbolPound?.visibility = View.VISIBLE
                txtSymbol?.visibility = View.GONE
                it.disableForOneSecond()
                clFlat?.isActivated = true
                clPercentage?.isActivated = false
                clPercentage?.background = ContextCompat.getDrawable(
                    requireActivity(),
                    com.ixdavel.mobile.R.drawable.rounded_corner_6_filled_grey
                )
                tvPercentage?.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.white
                    )
                )
                ivPercentage?.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.white
                    )
                )
                clFlat?.background = ContextCompat.getDrawable(
                    requireActivity(),
                    com.ixdavel.mobile.R.drawable.rounded_corner_6_filled_white
                )
                tvFlat?.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.black
                    )
                )
                ivFlat?.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        com.ixdavel.mobile.R.color.black
                    )
                )
            }

            // Repeats calculateDiscount's rule but passes the unformatted float, so subTotal 40
            // with 15 percent sends 6.0 and a flat 15 sends 15.0.
            btnApplyDiscount?.setOnClickListener {
                it.disableForOneSecond()
                val isFlatAmountSelected = clFlat!!.isActivated
                var discountAmount =
                    etDiscountAmount?.text.toString().replace(",", "").toFloat()

                // Percentages above 100 show a toast and leave the dialog open with the input
                // unchanged.
                if (discountAmount > 100f && !isFlatAmountSelected) {
                    showCustomToast(requireContext(), "The discount percentage cannot exceed 100.")
                } else {
                    if (!isFlatAmountSelected) {
                        discountAmount = if (subTotal > 0) (subTotal * discountAmount) / 100 else 0f
                    }

                    // Without a listener the amount is dropped and the dialog stays open.
                    if (dialogDismissListener != null) {
                        dialogDismissListener!!.onDialogDismiss(discountAmount)
                        dismiss()
                    }
                }
            }

            // Close dismisses without calling the listener, so no amount is sent.
            ivCloseDiscount?.setOnClickListener {
                it.disableForOneSecond()
                dismiss()
            }
        } catch (exce: Exception) {
            exce.printStackTrace()
        }
    }
}
