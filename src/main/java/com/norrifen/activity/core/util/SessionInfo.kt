package com.norrifen.activity.core.util

import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.providers.SessionProvider
import org.koin.java.KoinJavaComponent.get

/** The session as the screens read it without holding the provider. */
object SessionInfo {
    /** Whether the app shows right-to-left (Arabic). */
    fun isRtl(): Boolean = get<SessionProvider>(SessionProvider::class.java).getLanguage() == Language.AR
}
