package com.norrifen.activity.core.platform

import android.content.Context
import android.content.SharedPreferences

/** The app's settings file, shared by the session and the request models. */
object PlatformPreferences {
    fun getInstance(context: Context): SharedPreferences =
        context.getSharedPreferences("NORRIFEN_PREFS", Context.MODE_PRIVATE)
}
