/* Stand-in for CrystalRangeSeekbar's listener (com.crystal:crystalrangeseekbar, not served by Maven Central). */
package com.crystal.crystalrangeseekbar.interfaces

fun interface OnRangeSeekbarChangeListener {
    fun valueChanged(minValue: Number, maxValue: Number)
}
