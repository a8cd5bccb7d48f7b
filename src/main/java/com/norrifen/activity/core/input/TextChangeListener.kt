/*
 * Adapts TextWatcher to a single callback: afterTextChanged passes the finished text, or an empty
 * string for null, to onTextChanged(String).
 */
package com.norrifen.activity.core.input

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher that hands on only the new text. */
abstract class TextChangeListener : TextWatcher {
    abstract fun onTextChanged(str: String)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = onTextChanged(s?.toString() ?: "")
}
