/*
 * Subclasses pass their binding class's inflate function. onCreateView calls it and returns the
 * binding's root, so BaseFragment's layout-id inflation is never used.
 */
package com.norrifen.activity.core.platform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.norrifen.activity.core.navigation.Navigator
import org.koin.android.ext.android.inject

/** The view-binding form of BaseFragment: its view comes from the binding class's inflate. */
abstract class BaseBindingFragment<VB : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB) : BaseFragment() {

    private var _binding: VB? = null
    /**
     * Throws if read before onCreateView has set the binding.
     */
    val binding: VB get() = _binding!!
    val navigator: Navigator by inject()

    /**
     * Zero is never inflated, because onCreateView is overridden here.
     */
    override fun getLayoutId() = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With false, the fragment manager attaches the root to the container itself.
        _binding = inflate(inflater, container, false)
        return binding.root
    }
}
