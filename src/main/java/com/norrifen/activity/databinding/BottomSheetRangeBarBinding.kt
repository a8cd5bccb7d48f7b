/*
 * Binds the range bottom sheet: a range seek bar from the Crystal library and two text views,
 * looked up once at construction.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.norrifen.activity.R

class BottomSheetRangeBarBinding(override val root: View) : ViewBinding {
    val rangeSeekbar: CrystalRangeSeekbar = root.findViewById(R.id.rangeSeekbar)
    val startValueTV: TextView = root.findViewById(R.id.startValueTV)
    val endValueTV: TextView = root.findViewById(R.id.endValueTV)

    companion object {
        // Lookups search the whole returned root, which is the parent itself when attachToParent
        // is true.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BottomSheetRangeBarBinding(inflater.inflate(R.layout.bottom_sheet_range_bar, parent, attachToParent))
    }
}
