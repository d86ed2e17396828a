package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.R

/** Asks which kitchen copy to send; reports its order action id "1" to "4". */
class SendOrderDialogFragment : OptionsDialogFragment(
    R.layout.fragment_send_order_dialog, R.id.ivClose, listOf(
        Triple(R.id.btnSendFullOrder, "sendOrderMainSetting", "1"),
        Triple(R.id.btnSendDuplicateFullOrder, "sendDupOrderMainSetting", "2"),
        Triple(R.id.btnSendOrderUpdate, "sendOrderUpdateMainSetting", "3"),
        Triple(R.id.btnSendDuplicateOrderUpdate, "sendDupOrderUpdateMainSetting", "4")
    )
)
