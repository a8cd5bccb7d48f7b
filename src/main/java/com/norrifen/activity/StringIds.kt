package com.norrifen.activity

object StringIds {
    val selectDate = R.string.selectDate
    val range_value_format = R.string.range_value_format
    val no_app_to_open_link_title = R.string.no_app_to_open_link_title
    val no_app_to_open_link_message = R.string.no_app_to_open_link_message
    val dialog_positive_button = R.string.dialog_positive_button
}
