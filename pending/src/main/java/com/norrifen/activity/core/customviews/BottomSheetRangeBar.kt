package com.norrifen.activity.core.customviews

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.norrifen.activity.StringIds
import com.norrifen.activity.core.platform.BaseBottomSheetDialogFragment
import com.norrifen.activity.databinding.BottomSheetRangeBarBinding
import O.a_2

@StabilityInferred(parameters = 0)
class BottomSheetRangeBar(private val listener: a_2) : BaseBottomSheetDialogFragment<BottomSheetRangeBarBinding>(BottomSheetRangeBarBinding::inflate) {
    private val step = 20

    fun setRange(min: Int, max: Int) {
        binding.rangeSeekbar.apply {
            g0(min.toFloat())
            d0(max.toFloat())
            e0(min.toFloat())
            b0(max.toFloat())
            d()
        }
        setMaxLabel(min)
        setMinLabel(max)
    }

    fun setMinLabel(value: Int) {
        binding.endValueTV.text = getString(StringIds.range_value_format, value.toString())
    }

    fun setMaxLabel(value: Int) {
        binding.startValueTV.text = getString(StringIds.range_value_format, value.toString())
    }

    fun setStep(min: Int, max: Int) {
        binding.rangeSeekbar.h0(computeStep(min, max))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rangeSeekbar.apply {
            a0(2)
            setOnRangeSeekbarChangeListener(listener)
        }
    }

    /**
     * Works in units of 20 using integer division. For 0..1000: 50 units, 50 % 100 = 50, so 100 -
     * 50 + 50 = 100. For 0..4000: 200 units, remainder 0, so 500. Any span from 20 to 1999 gives
     * 100.
     */
    private fun computeStep(start: Int, end: Int): Int {
        val range = ((end - start) / step) % 100
        return if (range != 0) 100 - range + ((end - start) / step)
        else 500
    }
}
