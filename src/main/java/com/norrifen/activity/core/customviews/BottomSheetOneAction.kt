/*
 * A one-button bottom sheet configured through the nested Builder. build() hands the builder to a
 * private constructor that copies its values into plain fields. The public no-arg constructor
 * leaves those fields at their defaults. onViewCreated stretches the sheet to the screen height
 * and fills the title, content, button text and background. It wires the button to the
 * ActionListener, or to dismiss when none was given, and then captures the sheet behavior. onStart
 * uses that behavior to expand the sheet.
 */
package com.norrifen.activity.core.customviews

import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrifen.activity.R
import com.norrifen.activity.core.extension.hide
import com.norrifen.activity.core.platform.BaseBottomSheetDialogFragment
import com.norrifen.activity.core.util.ActivityTracker
import com.norrifen.activity.databinding.BottomSheetOneButtonBinding

class BottomSheetOneAction() :
    BaseBottomSheetDialogFragment<BottomSheetOneButtonBinding>(BottomSheetOneButtonBinding::inflate) {

    //region members
    private var iconRes: Int? = null
    /**
     * An empty string means not set: an empty title hides its view, and an empty
     * positiveActionText keeps the layout's own button label.
     */
    private var title: String = ""
    private var content: String = ""
    private var positiveActionText: String = ""
    private var positiveAction: ActionListener? = null
    /**
     * Captured at the end of onViewCreated, which runs before onStart, so the expansion in onStart
     * finds it set.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    @DrawableRes
    private var backgroundRes: Int? = null
    //endregion

    class Builder {
        private var iconRes: Int? = null
        private var title: String? = null
        private var content: String? = null
        private var positiveActionText: String? = null
        private var positiveAction: ActionListener? = null
        private var backgroundRes: Int? = null

        fun getIconRes() = iconRes

        fun getTitle() = title

        fun getContent() = content

        fun getPositiveActionText() = positiveActionText

        fun getPositiveAction() = positiveAction

        fun getBackgroundRes() = backgroundRes

        fun setContent(content: String) = apply { this.content = content }

        fun setPositiveAction(positiveAction: ActionListener) =
            apply { this.positiveAction = positiveAction }

        fun setPositiveActionText(positiveActionText: String) =
            apply { this.positiveActionText = positiveActionText }

        fun setBackgroundRes(@DrawableRes backgroundRes: Int?) =
            apply { this.backgroundRes = backgroundRes }

        fun setTitle(title: String) = apply { this.title = title }

        fun build() = BottomSheetOneAction(this)
    }

    /**
     * A null title or content becomes an empty string. A null button text or listener leaves the
     * field at its default.
     */
    private constructor(builder: Builder) : this() {
        iconRes = builder.getIconRes()
        title = if (builder.getTitle() == null) "" else builder.getTitle()!!
        content = if (builder.getContent() == null) "" else builder.getContent()!!
        if (builder.getPositiveActionText() != null) positiveActionText =
            builder.getPositiveActionText()!!
        if (builder.getPositiveAction() != null) positiveAction = builder.getPositiveAction()
        backgroundRes = builder.getBackgroundRes()
    }

    private fun getScreenHeight(): Int {
        return resources.displayMetrics.heightPixels
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme)
        // Recreated by the system, the sheet has lost the builder's texts and listener, so it
        // closes instead of showing empty.
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the layout height to the full display height lets the expanded sheet cover the
        // whole screen.
        val layoutParams = binding.bottomSheetLayout.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.height = getScreenHeight()
        binding.bottomSheetLayout.layoutParams = layoutParams
        if (title.isNullOrEmpty()) binding.titleOneTV.hide()
        else binding.titleOneTV.text = title
        binding.contentTV.apply {
            movementMethod = ClickMovementMethod(requireContext(), null)
            setScroller(Scroller(this@BottomSheetOneAction.context, LinearInterpolator()))
            // The content is passed through ActivityTracker.formatText before it is displayed.
            text = ActivityTracker.formatText(content)
        }

        if (positiveActionText.isNotEmpty()) binding.actionButton.text = positiveActionText

        // With a listener, a click calls onAction with this sheet and does not dismiss, leaving
        // that to the listener. Without one, a click just dismisses.
        positiveAction?.let { binding.actionButton.setOnClickListener { onPositiveClick() } }
            ?: binding.actionButton.setOnClickListener { onNegativeClick() }

        backgroundRes?.let {
            binding.actionButton.setBackgroundResource(it)
        }
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetLayout)
    }

    private fun onPositiveClick() {
        positiveAction?.onAction(this)
    }

    private fun onNegativeClick() {
        dismiss()
    }

    /**
     * Receives the sheet itself so the handler can dismiss it or read from it.
     */
    interface ActionListener {
        fun onAction(fragment: BottomSheetDialogFragment)
    }

}
