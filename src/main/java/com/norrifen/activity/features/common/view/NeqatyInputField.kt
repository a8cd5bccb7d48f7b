/*
 * Wraps an inflated EditText and an error TextView in a vertical LinearLayout. The host reads
 * text, registers a listener for edits and shows a validation message. Typing non-empty text hides
 * that message again.
 */
package com.norrifen.activity.features.common.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.extension.show

/** A loyalty-points text field with its validation message below it. */
class NeqatyInputField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface TextChangeListener {
        fun onTextChanged(value: String)
    }

    private val input: EditText
    private val error: TextView

    init {
        orientation = VERTICAL
        // Inflated into this view with attachToRoot true, and before the lookups below, because
        // those lookups need the inflated children to be present.
        LayoutInflater.from(context).inflate(R.layout.neqaty_input_field, this, true)
        input = findViewById(R.id.neqatyInput)
        error = findViewById(R.id.neqatyInputError)
    }

    val text: String? get() = input.text?.toString()

    /**
     * Each call adds another watcher instead of replacing one, so two calls notify both listeners.
     * A listener gets the whole text after every change, or an empty string when the field is
     * cleared. Clearing leaves any shown error visible.
     */
    fun setTextChangeListener(listener: TextChangeListener) {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) error.hide()
                listener.onTextChanged(s?.toString().orEmpty())
            }
        })
    }

    /**
     * The message is hidden again only by the watcher that setTextChangeListener adds. Without a
     * listener it stays shown.
     */
    fun setValidationError(message: String) {
        error.text = message
        error.show()
    }

    /**
     * Takes a drawable resource id and applies it to the EditText, not to this layout.
     */
    fun setBackground(drawableRes: Int) {
        input.setBackgroundResource(drawableRes)
    }
}
