/*
 * Binds the rate-us bottom sheet; its two buttons and its container are typed as plain View, so
 * only View methods such as click listeners are available.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.R

class BottomSheetRateUsBinding(override val root: View) : ViewBinding {
    val bottomSheetLayout: View = root.findViewById(R.id.bottomSheetLayout)
    val rateUsButton: View = root.findViewById(R.id.rateUsButton)
    val laterButton: View = root.findViewById(R.id.laterButton)

    companion object {
        // Passes attachToParent straight to the inflater.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BottomSheetRateUsBinding(inflater.inflate(R.layout.bottom_sheet_rate_us, parent, attachToParent))
    }
}
