/*
 * Binds a two-button bottom sheet with a title, a description, and primary and secondary buttons,
 * all found by id when the binding is constructed.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.R

class BottomSheetTwoButtonBinding(override val root: View) : ViewBinding {
    val titleTV: TextView = root.findViewById(R.id.titleTV)
    val descriptionTV: TextView = root.findViewById(R.id.descriptionTV)
    /**
     * Primary and secondary are only layout ids; the caller sets which action each one starts.
     */
    val primaryButton: Button = root.findViewById(R.id.primaryButton)
    val secondaryButton: Button = root.findViewById(R.id.secondaryButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BottomSheetTwoButtonBinding(inflater.inflate(R.layout.bottom_sheet_two_button, parent, attachToParent))
    }
}
