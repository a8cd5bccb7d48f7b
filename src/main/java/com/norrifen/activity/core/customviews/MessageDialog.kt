/*
 * An AlertDialog with a title, a message and one positive button. Tapping the button calls the
 * listener, and the dialog closes, as AlertDialog buttons do by default.
 */
package com.norrifen.activity.core.customviews

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A titled message with one button. */
class MessageDialog(context: Context, title: String, message: String, positiveText: String, listener: PositiveActionListener) :
    AlertDialog(context) {

    interface PositiveActionListener {
        fun onPositiveAction()
    }

    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, positiveText) { _, _ -> listener.onPositiveAction() }
    }
}
