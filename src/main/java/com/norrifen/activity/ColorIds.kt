package com.norrifen.activity

object ColorIds {
    val graphColor = R.color.graphColor
}
