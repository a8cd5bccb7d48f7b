package com.norrifen.activity.core.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView

/** The wide button at the foot of the sign-in screens: its label, colours and arrow follow its state. */
class CustomBottomButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setState(enabled: Boolean, @ColorInt background: Int, @ColorInt textColor: Int, @DrawableRes icon: Int) {
        isEnabled = enabled
        setBackgroundColor(background)
        setTextColor(textColor)
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
    }
}
