/*
 * Function object that returns the same fragment given at construction on every call.
 */
package com.norrifen.activity.features.dashboard.view.dashboard.view

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {

    override operator fun invoke(): Fragment {
        return fragment
    }
}
