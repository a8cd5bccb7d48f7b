/*
 * A bottom sheet holding an integer range seek bar. Every change is forwarded to the listener
 * passed to the constructor. setRange resets both the bounds and the thumbs to min and max, then
 * rewrites both labels.
 */
package com.norrifen.activity.core.customviews

import android.os.Bundle
import android.view.View
import com.norrifen.activity.R
import com.norrifen.activity.core.platform.BaseBottomSheetDialogFragment
import com.norrifen.activity.databinding.BottomSheetRangeBarBinding
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar

class BottomSheetRangeBar(private val listener: OnRangeSeekbarChangeListener) : BaseBottomSheetDialogFragment<BottomSheetRangeBarBinding>(BottomSheetRangeBarBinding::inflate) {
    private val step = 20

    fun setRange(min: Int, max: Int) {
        binding.rangeSeekbar.apply {
            setMinValue(min.toFloat())
            setMaxValue(max.toFloat())
            setMinStartValue(min.toFloat())
            setMaxStartValue(max.toFloat())
            // Inside the block this resolves to the seek bar's own apply(), which pushes the new
            // values to the widget.
            apply()
        }
        setStartLabel(min)
        setEndLabel(max)
    }

    fun setEndLabel(value: Int) {
        binding.endValueTV.text = getString(R.string.range_value_format, value.toString())
    }

    fun setStartLabel(value: Int) {
        binding.startValueTV.text = getString(R.string.range_value_format, value.toString())
    }

    fun setStep(min: Int, max: Int) {
        binding.rangeSeekbar.setSteps(computeStep(min, max).toFloat())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rangeSeekbar.apply {
            setDataType(CrystalRangeSeekbar.DataType.INTEGER)
            setOnRangeSeekbarChangeListener(listener)
        }
    }

    /**
     * Example with step 20: 0..2500 gives 125, remainder 25, so 100-25+125 = 200. Example 0..1000
     * gives 50, so 100-50+50 = 100. When the quotient is a multiple of 100, as with 0..4000, the
     * result is 500.
     */
    private fun computeStep(start: Int, end: Int): Int {
        val range = ((end - start) / step) % 100
        return if (range != 0) 100 - range + ((end - start) / step)
        else 500
    }
}
