package com.norrifen.activity.core.input

import android.text.InputFilter

/** Drops typed spaces, and with alphaNumbericOnly every character that is not a letter or digit. */
class TextInputFilter(private val alphaNumbericOnly: Boolean) {
    val filter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter { !it.isWhitespace() && (!alphaNumbericOnly || it.isLetterOrDigit()) }
        if (kept.length == end - start) null else kept
    }
}
