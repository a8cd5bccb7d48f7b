package com.norrifen.activity.core.extension

import android.app.Activity
import androidx.fragment.app.Fragment

/** The screen a navigation starts from: the activity that hosts the fragment. */
object ScreenFactory {
    fun of(fragment: Fragment): Activity = fragment.requireActivity()
}
