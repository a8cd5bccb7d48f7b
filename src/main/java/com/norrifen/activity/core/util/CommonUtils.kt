package com.norrifen.activity.core.util

import android.app.Activity
import android.net.Uri
import android.view.View
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import org.koin.java.KoinJavaComponent

object CommonUtils {

    /** A stored link, read as a web address when it names no scheme. */
    fun parseUri(url: String): Uri {
        val link = url.trim()
        return Uri.parse(if (Uri.parse(link).scheme == null) "https://$link" else link)
    }

    /** Lays the screen out in the direction of the session's language. */
    fun refreshOnResume(activity: Activity) {
        val language = KoinJavaComponent.get<SessionProvider>(SessionProvider::class.java).getLanguage()
        activity.window.decorView.layoutDirection =
            if (language == Language.AR) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }
}
