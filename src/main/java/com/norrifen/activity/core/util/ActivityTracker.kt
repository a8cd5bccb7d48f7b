package com.norrifen.activity.core.util

import androidx.core.text.HtmlCompat

object ActivityTracker {
    /** A message text with its HTML marks (bold, links) applied. */
    fun formatText(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
}
