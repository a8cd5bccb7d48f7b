package com.norrifen.activity

/** Layouts, and the two colours the loyalty-points screen fades between. */
object LayoutIds {
    val activityNeqatyTransactions = R.layout.activity_toolbar
    val redeemTheme = R.layout.activity_toolbar
    val neqatyTransactionsStart = R.color.neqatyTransactionsStart
    val neqatyTransactionsEnd = R.color.neqatyTransactionsEnd
}
