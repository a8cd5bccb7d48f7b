package com.norrifen.activity.features.settings.data

import android.content.Context
import com.norrifen.activity.core.platform.PlatformPreferences

/** Whether the user turned on sign-in by fingerprint in the settings. */
object FingerprintSettings {
    const val FINGERPRINT_ENABLED = "FINGERPRINT_ENABLED"

    fun isEnabled(context: Context) = PlatformPreferences.getInstance(context).getBoolean(FINGERPRINT_ENABLED, false)
}
