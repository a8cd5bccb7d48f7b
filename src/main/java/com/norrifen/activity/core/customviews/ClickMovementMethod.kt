/*
 * Replaces a TextView's default link handling. A tap on a URLSpan goes to the callback when one is
 * given, and otherwise to an ACTION_VIEW intent.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/** Follows a tapped link: the listener gets its URL, or the browser opens it. */
class ClickMovementMethod(private val context: Context, private val onLinkClick: ((String) -> Unit)?) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event)
        val layout = widget.layout ?: return false
        // Converts the touch point from view to layout coordinates by removing padding and adding
        // scroll, then finds the character offset under it.
        val line = layout.getLineForVertical(event.y.toInt() - widget.totalPaddingTop + widget.scrollY)
        val offset = layout.getOffsetForHorizontal(line, event.x - widget.totalPaddingLeft + widget.scrollX)
        // A tap outside any link returns false and is left unhandled.
        val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull() ?: return false
        Selection.removeSelection(buffer)
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        onLinkClick?.invoke(link.url) ?: context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
