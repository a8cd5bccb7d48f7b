/*
 * Views of a one-button bottom sheet, found when the binding is built; an id absent from the
 * layout makes construction fail.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.R

class BottomSheetOneButtonBinding(override val root: View) : ViewBinding {
    val bottomSheetLayout: View = root.findViewById(R.id.bottomSheetLayout)
    val titleOneTV: TextView = root.findViewById(R.id.titleOneTV)
    val contentTV: TextView = root.findViewById(R.id.contentTV)
    val actionButton: Button = root.findViewById(R.id.actionButton)

    companion object {
        // With attachToParent true and a parent given, the inflater returns the parent, so root is
        // that parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BottomSheetOneButtonBinding(inflater.inflate(R.layout.bottom_sheet_one_button, parent, attachToParent))
    }
}
