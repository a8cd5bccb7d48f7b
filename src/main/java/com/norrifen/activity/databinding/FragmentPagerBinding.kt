/*
 * Binds a pager page's title and description; it does not implement ViewBinding, so it can't be
 * passed where a ViewBinding is required.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrifen.activity.R

class FragmentPagerBinding(val root: View) {
    val titleTv: TextView = root.findViewById(R.id.titleTv)
    val descriptionTv: TextView = root.findViewById(R.id.descriptionTv)

    companion object {
        // Root is the parent when attaching.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentPagerBinding(inflater.inflate(R.layout.fragment_pager, parent, attachToParent))
    }
}
