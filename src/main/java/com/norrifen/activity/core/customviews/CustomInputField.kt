/*
 * Wraps an edit text and a red error line in a vertical layout. Every text change runs the
 * validation listener, and its result sets the error message. The error line stays hidden while
 * the input is valid or empty, so an empty field shows no error. Setting the text property goes
 * through the same watcher, so it also validates.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show

/** A text field that asks its validation listener about each change and shows the listener's message. */
class CustomInputField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * The inner field receives the layout's XML attributes, so attributes such as hint or input
     * type reach it.
     */
    private val editText = AppCompatEditText(context, attrs)
    private val errorText = AppCompatTextView(context).apply { setTextColor(Color.RED); hide() }
    private var validationListener: ValidationListener? = null

    var text: String
        get() = editText.text?.toString() ?: ""
        set(value) = editText.setText(value)

    var hint: String
        get() = editText.hint?.toString() ?: ""
        set(value) { editText.hint = value }

    init {
        orientation = VERTICAL
        // Those shared attributes include any android:id. Clearing the inner id keeps two views
        // from carrying the same id.
        editText.id = NO_ID
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(errorText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = validate()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setValidationListener(listener: ValidationListener) {
        validationListener = listener
    }

    fun setInputType(type: Int) {
        editText.inputType = type
    }

    private fun validate() {
        // With no listener set, nothing changes and the error line keeps its current state.
        val result = validationListener?.validate(this, text) ?: return
        errorText.text = result.message
        if (result.valid || text.isEmpty()) errorText.hide() else errorText.show()
    }

    interface ValidationListener {
        fun validate(customInputField: CustomInputField, data: String): ValidationResult
    }

    class ValidationResult(val valid: Boolean, val message: String = "")
}
