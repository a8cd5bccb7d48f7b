/*
 * Holds the inflated base activity layout; inflating with no parent leaves the root's XML layout
 * params unapplied.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import com.norrifen.activity.R

class ActivityBaseBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityBaseBinding(inflater.inflate(R.layout.activity_base, null))
    }
}
