/*
 * Subclasses supply their binding class's inflate function. onCreateView runs it and returns the
 * binding's root as the sheet's view.
 */
package com.norrifen.activity.core.platform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet whose view comes from the view-binding class's inflate. */
abstract class BaseBottomSheetDialogFragment<VB : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB) :
    BottomSheetDialogFragment() {

    private var _binding: VB? = null
    /**
     * Reading this before onCreateView throws a NullPointerException.
     */
    val binding: VB get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With false, the framework attaches the root to the dialog's container.
        _binding = inflate(inflater, container, false)
        return binding.root
    }
}
