package com.norrifen.activity.core.customviews

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Tells that a plan's discount is for one item: go on with one item (quantity reset) or keep the quantity. */
class DiscountInfoDialog(context: Context, title: String, message: String, positiveText: String, negativeText: String, listener: DiscountInfoListener) :
    AlertDialog(context) {

    interface DiscountInfoListener {
        fun onQuantityChanged()
        fun onQuantityReset()
    }

    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, positiveText) { _, _ -> listener.onQuantityReset() }
        setButton(BUTTON_NEGATIVE, negativeText) { _, _ -> listener.onQuantityChanged() }
    }
}
