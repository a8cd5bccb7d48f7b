/*
 * Inflates the onboarding layout without a parent and looks up its views once, in the constructor;
 * a missing id makes construction fail with a null pointer exception, since each field is declared
 * non-null.
 */
package com.norrifen.activity.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norrifen.activity.R

class ActivityOnBoardingBinding(val root: View) {
    val imageViewBackground: ImageView = root.findViewById(R.id.imageViewBackground)
    val textViewSkip: TextView = root.findViewById(R.id.textViewSkip)
    val toggleArabic: TextView = root.findViewById(R.id.toggleArabic)
    val toggleEnglish: TextView = root.findViewById(R.id.toggleEnglish)
    val llLanguage: LinearLayout = root.findViewById(R.id.llLanguage)
    val llNotification: LinearLayout = root.findViewById(R.id.llNotification)

    companion object {
        // With no parent, the root's layout params from XML are ignored.
        fun inflate(inflater: LayoutInflater) =
            ActivityOnBoardingBinding(inflater.inflate(R.layout.activity_on_boarding, null))
    }
}
