package com.norrifen.activity.common.view

import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView

object ViewUtils {
    /** Screen headers are bold and larger than body text. */
    fun applyHeaderStyle(view: AppCompatTextView) {
        view.setTypeface(view.typeface, Typeface.BOLD)
        view.textSize = 20f
    }
}
