package com.norrifen.paymentkit.customviews

/** Hears the PaRes read from the bank's 3-D Secure page. */
interface PaResKeyListener {
    fun onPaResFetched(key: String)
}
