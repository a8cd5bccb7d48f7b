/*
 * Shows a bottom sheet set up through its nested Builder. The caller sets texts and listeners on
 * the builder, and build() creates the fragment that holds that builder. The fragment applies the
 * sheet theme in onCreate and copies the builder's values to the views in onViewCreated. Each
 * button passes the fragment to its listener, which must dismiss it itself; a button with no
 * listener just dismisses the sheet.
 */
package com.norrifen.activity.core.customviews

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseBottomSheetDialogFragment
import com.norrifen.activity.databinding.BottomSheetTwoButtonBinding

/** A sheet with a title, a text and two buttons, each handing the sheet to its listener. */
class BottomSheetTwoAction : BaseBottomSheetDialogFragment<BottomSheetTwoButtonBinding>(BottomSheetTwoButtonBinding::inflate) {

    /**
     * Kept only in memory. A fragment the system recreates, for example after rotation, gets a
     * fresh empty Builder: its texts are blank and its buttons only dismiss.
     */
    private var builder = Builder()

    class Builder {
        internal var title = ""
        internal var description = ""
        internal var primaryButtonText = ""
        internal var secondaryButtonText = ""
        internal var primaryListener: TwoActionListener? = null
        internal var secondaryListener: TwoActionListener? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setDescription(description: String) = apply { this.description = description }
        fun setPrimaryButtonText(text: String) = apply { primaryButtonText = text }
        fun setSecondaryButtonText(text: String) = apply { secondaryButtonText = text }
        fun setPrimaryListener(listener: TwoActionListener) = apply { primaryListener = listener }
        fun setSecondaryListener(listener: TwoActionListener) = apply { secondaryListener = listener }
        fun build() = BottomSheetTwoAction().also { it.builder = this }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleTV.text = builder.title
        binding.descriptionTV.text = builder.description
        binding.primaryButton.text = builder.primaryButtonText
        binding.secondaryButton.text = builder.secondaryButtonText
        // onAction returns Unit, never null, so dismiss runs only when no listener was set.
        binding.primaryButton.setOnClickListener { builder.primaryListener?.onAction(this) ?: dismiss() }
        binding.secondaryButton.setOnClickListener { builder.secondaryListener?.onAction(this) ?: dismiss() }
    }

    interface TwoActionListener {
        fun onAction(bottomSheetDialogFragment: BottomSheetDialogFragment)
    }
}
