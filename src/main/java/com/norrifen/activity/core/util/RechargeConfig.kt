package com.norrifen.activity.core.util

/** The recharge rules shown to the user: the amounts accepted and their currency. */
object RechargeConfig {
    const val MIN_AMOUNT = 1
    const val MAX_AMOUNT = 99999

    fun range(): String = "$MIN_AMOUNT - $MAX_AMOUNT"

    fun currency(): String = "SAR"

    fun suffix(): String = "(${currency()})"
}
