package com.norrifen.activity.features.neqaty.data.local

import com.norrifen.activity.features.neqaty.view.NeqatyHistoryFragment

/** A date range (YYYYMMDD) chosen for the transactions of one type. */
data class NeqatyDateFilterEvent(val type: NeqatyHistoryFragment.NeqatyType?, val startDate: String, val endDate: String)
