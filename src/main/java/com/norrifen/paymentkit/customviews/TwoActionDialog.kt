/*
 * Wraps an AlertDialog whose positive and negative buttons call the listener's primary and
 * secondary actions; the dialog is built once, then shown or dismissed.
 */
package com.norrifen.paymentkit.customviews

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A question with two answers. */
class TwoActionDialog(
    context: Context,
    title: String,
    message: String,
    primaryActionText: String,
    secondaryActionText: String,
    listener: ActionListener
) {
    interface ActionListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
    }

    /**
     * An empty message becomes null, so the dialog shows no message area rather than a blank one.
     */
    private val dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message.ifEmpty { null })
        .setPositiveButton(primaryActionText) { _, _ -> listener.onPrimaryAction() }
        .setNegativeButton(secondaryActionText) { _, _ -> listener.onSecondaryAction() }
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
