package com.norrifen.activity

object StringIds {
    val selectDate = R.string.selectDate
    val range_value_format = R.string.range_value_format
}
