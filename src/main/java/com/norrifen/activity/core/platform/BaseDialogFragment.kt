package com.norrifen.activity.core.platform

import android.view.View
import androidx.fragment.app.DialogFragment

/** A dialog that keeps the views it has looked up until its view goes. */
abstract class BaseDialogFragment : DialogFragment() {
    protected abstract val viewCache: MutableMap<Int, View>

    abstract fun clearViewCache()
}
