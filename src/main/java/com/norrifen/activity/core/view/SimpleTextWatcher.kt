/*
 * Adapts TextWatcher so subclasses override only onTextChanged(String); the platform callback
 * forwards the text, with null as empty, and the other callbacks do nothing.
 */
package com.norrifen.activity.core.view

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher that hears only the new text. */
abstract class SimpleTextWatcher : TextWatcher {
    abstract fun onTextChanged(text: String)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onTextChanged(s?.toString().orEmpty())
    override fun afterTextChanged(s: Editable?) {}
}
