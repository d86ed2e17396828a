package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.R

/** Asks whether to print the bill only or everything; reports "print_bill" or "print_all". */
class PrintOptionsDialogFragment : OptionsDialogFragment(
    R.layout.fragment_print_options_dialog, R.id.ivCloseOption, listOf(
        Triple(R.id.btnPrintBill, "printBillSetting", "print_bill"),
        Triple(R.id.btnPrintAll, "printAllSetting", "print_all")
    )
)
