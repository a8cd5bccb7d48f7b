/*
 * A full-height bottom sheet with rate and later buttons, each forwarded to an optional
 * RateUsActionListener. The sheet is not cancelable, and neither click handler dismisses it, so
 * closing depends on the listener's response. Like the other sheets, it expands in onStart using
 * the behavior captured in onViewCreated.
 */
package com.norrifen.activity.core.customviews

import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseBottomSheetDialogFragment
import com.norrifen.activity.databinding.BottomSheetRateUsBinding

class BottomSheetRateUsDialog :
    BaseBottomSheetDialogFragment<BottomSheetRateUsBinding>(BottomSheetRateUsBinding::inflate) {

    //region members
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Null until setActionListener is called; while it stays null, both buttons do nothing.
     */
    private var actionListener: RateUsActionListener? = null
    //endregion

    private fun getScreenHeight(): Int {
        return resources.displayMetrics.heightPixels
    }

    fun setActionListener(actionListener: RateUsActionListener) {
        this.actionListener = actionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutParams = binding.bottomSheetLayout.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.height = getScreenHeight()
        binding.bottomSheetLayout.layoutParams = layoutParams

        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetLayout)
        // Back presses and touches outside the sheet no longer close it, so the two buttons are
        // the only way out.
        isCancelable = false

        binding.rateUsButton.setOnClickListener { onRateUsClick() }
        binding.laterButton.setOnClickListener { onLaterClick() }
    }

    private fun onRateUsClick() {
        actionListener?.onRateUs()
    }

    private fun onLaterClick() {
        actionListener?.onLater()
    }

    interface RateUsActionListener {
        fun onRateUs()
        fun onLater()
    }

}
