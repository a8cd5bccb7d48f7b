package com.norrifen.activity

object AttrStyleables {
    val CustomBalanceCard = R.styleable.CustomBalanceCard
}
