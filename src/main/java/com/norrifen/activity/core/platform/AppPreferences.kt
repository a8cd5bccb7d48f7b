/*
 * Wraps the app's shared preferences file in typed put and get calls. Writes use apply, so they
 * are saved in the background, and each read falls back to the caller's default when the key is
 * absent.
 */
package com.norrifen.activity.core.platform

import android.content.SharedPreferences
import com.norrifen.activity.NorrifenApp

/** Key-value settings of the app (the same file as the session's). */
class AppPreferences private constructor(private val prefs: SharedPreferences) {

    fun putStringValue(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun putBooleanValue(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getStringValue(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun getBooleanValue(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    companion object {
        // Each call builds a new wrapper over the file from PlatformPreferences, opened with the
        // application instance rather than a caller's context.
        fun getInstance() = AppPreferences(PlatformPreferences.getInstance(NorrifenApp.getInstance()))
    }
}
