package com.norrifen.activity

object StringIds {
    val selectDate = R.string.selectDate
    val emptyUsernameError = R.string.emptyUsernameError
    val neqatyTransactionsTitle = R.string.neqatyTransactionsTitle
    val redeemTitle = R.string.redeemTitle
    val range_value_format = R.string.range_value_format
    val no_app_to_open_link_title = R.string.no_app_to_open_link_title
    val no_app_to_open_link_message = R.string.no_app_to_open_link_message
    val dialog_positive_button = R.string.dialog_positive_button
    val biometric_title = R.string.biometric_title
    val biometric_subtitle = R.string.biometric_subtitle
    val biometric_description = R.string.biometric_description
    val biometric_negative_button = R.string.biometric_negative_button
    val biometric_unavailable = R.string.biometric_unavailable
    val price_format = R.string.price_format
    val expiry_label = R.string.expiry_label
}
