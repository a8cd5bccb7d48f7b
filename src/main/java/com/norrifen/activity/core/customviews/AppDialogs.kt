/*
 * Builds the app's one-button information dialog; the caller still has to show it.
 */
package com.norrifen.activity.core.customviews

import android.content.Context

object AppDialogs {
    fun createInfoDialog(context: Context, title: String, message: String, positiveText: String, listener: MessageDialog.PositiveActionListener) =
        MessageDialog(context, title, message, positiveText, listener)
}
