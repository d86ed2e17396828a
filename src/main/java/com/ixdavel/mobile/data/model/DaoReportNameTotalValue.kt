package com.ixdavel.mobile.data.model

/**
 * One row of a report query: a name and its total.
 */
data class DaoReportNameTotalValue(
    var name: String? = null,
    var value: String? = null
)
