/*
 * A numeric edit text capped at four characters. After every change it tells the listener whether
 * all four digits are in, together with the current text.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A field for a 4-digit code; tells its listener whether the code is complete. */
class CustomOTPInputField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    private var listener: OtpValidationListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // LengthFilter cuts input beyond four characters, including text passed to setOTP, so the
        // code never exceeds LENGTH.
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        addTextChangedListener(object : TextWatcher {
            // This runs on each change, so the listener gets false again as soon as a digit is
            // removed from a complete code.
            override fun afterTextChanged(s: Editable?) { listener?.onValidationChanged(getOTP().length == LENGTH, getOTP()) }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setOTP(otp: String) = setText(otp)

    fun getOTP(): String = text?.toString() ?: ""

    fun setOtpValidationListener(listener: OtpValidationListener) {
        this.listener = listener
    }

    interface OtpValidationListener {
        fun onValidationChanged(isValid: Boolean, otp: String)
    }

    companion object {
        private const val LENGTH = 4
    }
}
