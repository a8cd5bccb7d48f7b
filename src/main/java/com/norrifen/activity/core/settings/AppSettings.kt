package com.norrifen.activity.core.settings

import com.norrifen.activity.core.providers.SessionProvider

/** The session's sign-in state as the screens ask for it. */
class AppSettings(private val sessionProvider: SessionProvider) {

    fun isLoggedIn(): Boolean = sessionProvider.authorization != SessionProvider.Authorization.NON_LOGGED_IN

    fun getUserStatus(): SessionProvider.Authorization = sessionProvider.authorization
}
