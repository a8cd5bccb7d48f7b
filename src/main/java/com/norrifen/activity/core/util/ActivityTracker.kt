package com.norrifen.activity.core.util

import android.app.Activity
import androidx.core.text.HtmlCompat
import com.newrelic.agent.android.NewRelic

object ActivityTracker {
    /** Records the screen shown, by its class name. */
    fun trackScreen(activity: Activity) {
        NewRelic.recordCustomEvent("ScreenView", mapOf<String, Any>("screen" to activity.javaClass.simpleName))
    }

    /** A message text with its HTML marks (bold, links) applied. */
    fun formatText(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT)
}
