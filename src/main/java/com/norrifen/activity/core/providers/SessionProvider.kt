package com.norrifen.activity.core.providers

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import com.google.gson.Gson
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.Language
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.features.oauth2.OAuthTokenService
import com.norrifen.activity.features.oauth2.data.remote.response.TokenResponse
import com.norrifen.paymentkit.util.LinePackageCategory
import com.norrifen.paymentkit.util.LineType
import okhttp3.Interceptor

/** Keeps the user's settings and session in the app's preferences. */
class SessionProvider(private val context: Context) {

    enum class Authorization { NON_LOGGED_IN, NON_NORRIFEN, NORRIFEN }

    data class Msisdn(val number: String)

    data class SessionLineInfo(val lineType: LineType, val linePackageCategory: LinePackageCategory)

    data class UserAccount(val customerId: String?, val phoneNumber: String?, val name: String?)

    private val prefs = PlatformPreferences.getInstance(context)
    private var logoutTimer: CountDownTimer? = null

    val authorization: Authorization
        get() = Authorization.valueOf(prefs.getString(AUTHORIZATION, null) ?: Authorization.NON_LOGGED_IN.name)

    val sessionLineInfo: SessionLineInfo?
        get() = prefs.getString(LINE_TYPE, null)?.let {
            SessionLineInfo(LineType.valueOf(it), LinePackageCategory.findByCategory(prefs.getString(LINE_CATEGORY, null)))
        }

    /** The signed-in line. */
    val msisdn: Msisdn?
        get() = prefs.getString(MSISDN, null)?.let { Msisdn(it) }

    val userId: String?
        get() = prefs.getString(USER_ID, null)

    val userAccount: UserAccount?
        get() = userId?.let { UserAccount(it, msisdn?.number, prefs.getString(USER_NAME, null)) }

    fun isPostpaid(): Boolean = sessionLineInfo?.lineType == LineType.POSTPAID
    val accessToken: String?
        get() = prefs.getString(OAUTH_TOKEN, null)?.let { Gson().fromJson(it, TokenResponse::class.java).accessToken }

    /** First start: the user has not yet chosen whether to get notifications. */
    fun isFirstStart(): Boolean = !prefs.contains(NOTIFICATIONS_ENABLED)

    /** The language is chosen and the notification choice is still to make. */
    fun shouldRequestNotificationPermission(): Boolean = prefs.contains(LANGUAGE) && isFirstStart()

    fun setNotificationsEnabled(enabled: Boolean) = prefs.edit().putBoolean(NOTIFICATIONS_ENABLED, enabled).apply()

    fun isNotificationsEnabled(): Boolean = prefs.getBoolean(NOTIFICATIONS_ENABLED, false)

    fun setLanguage(language: Language) = prefs.edit().putString(LANGUAGE, language.name).apply()

    fun getLanguage(): Language = Language.valueOf(prefs.getString(LANGUAGE, null) ?: Language.EN.name)

    /** The user has dismissed the compromised-device alert, which then shows no more. */
    fun isSecurityAlertDismissed(): Boolean = prefs.getBoolean(SECURITY_ALERT_DISMISSED, false)

    fun setSecurityAlertDismissed() = prefs.edit().putBoolean(SECURITY_ALERT_DISMISSED, true).apply()

    /** Drops the stored push token so that a new one is asked for. */
    fun refreshFCMToken() = prefs.edit().remove(FCM_TOKEN).apply()

    /**
     * Keeps a sign-in answer: its quick-access session, and once signed in its token (the OAuth
     * token that OAuthTokenService keeps fresh and the Authorization header) and line. An answer
     * with no line is an account without one (NON_NORRIFEN).
     */
    fun saveAuthResponse(authResponse: AuthResponse, loggedIn: Boolean) {
        val edit = prefs.edit()
        authResponse.quickAccess?.let { edit.putString(LAST_SESSION_ID, it.sessionId).putString(LAST_REFERENCE, it.reference) }
        authResponse.accessToken?.let { token ->
            val type = authResponse.tokenType ?: "bearer"
            edit.putString(OAUTH_TOKEN, Gson().toJson(TokenResponse(token, authResponse.refreshToken, type, System.currentTimeMillis())))
            edit.putString(AUTHORIZATION_HEADER, "${type.replaceFirstChar { it.uppercase() }} $token")
        }
        authResponse.lineType?.let { edit.putString(LINE_TYPE, it).putString(LINE_CATEGORY, authResponse.lineCategory) }
        authResponse.msisdn?.takeIf { it.isNotEmpty() }?.let { edit.putString(MSISDN, it) }
        authResponse.customerId?.let { edit.putString(USER_ID, it) }
        authResponse.name?.let { edit.putString(USER_NAME, it) }
        if (loggedIn) edit.putString(AUTHORIZATION, (if (authResponse.msisdn.isNullOrEmpty()) Authorization.NON_NORRIFEN else Authorization.NORRIFEN).name)
        edit.apply()
        // The service looks at the session again, so this token is kept fresh as one found at launch is.
        if (authResponse.accessToken != null) context.startService(Intent(context, OAuthTokenService::class.java))
    }

    /** The Authorization header value sent with every request. */
    fun saveAuthorization(authorization: String) = prefs.edit().putString(AUTHORIZATION_HEADER, authorization).apply()

    fun getLastReference(): String? = prefs.getString(LAST_REFERENCE, null)

    fun getLastSessionId(): String? = prefs.getString(LAST_SESSION_ID, null)

    /** The number last signed in with, offered again on the quick-access screen. */
    fun setMsisdn(msisdn: String?) = prefs.edit().putString(QUICK_LOGIN_MSISDN, msisdn).apply()

    /** Ends the current session: the tokens and the line go. */
    fun close() {
        stopLogoutTimer()
        prefs.edit().remove(AUTHORIZATION).remove(LINE_TYPE).remove(LINE_CATEGORY).remove(MSISDN).remove(USER_ID)
            .remove(OAUTH_TOKEN).remove(AUTHORIZATION_HEADER).remove(USER_NAME).apply()
    }

    fun stopLogoutTimer() {
        logoutTimer?.cancel()
        logoutTimer = null
    }

    /** Adds the language to every request, and the session's token to those that carry none of their own. */
    fun authInterceptor() = Interceptor { chain ->
        val request = chain.request().newBuilder().header("Accept-Language", getLanguage().name.lowercase())
        if (chain.request().header("Authorization") == null) prefs.getString(AUTHORIZATION_HEADER, null)?.let { request.header("Authorization", it) }
        chain.proceed(request.build())
    }

    companion object {
        const val LANGUAGE = "LANGUAGE"
        const val NOTIFICATIONS_ENABLED = "NOTIFICATIONS_ENABLED"
        const val FCM_TOKEN = "FCM_TOKEN"
        const val AUTHORIZATION = "AUTHORIZATION"
        const val LINE_TYPE = "LINE_TYPE"
        const val LINE_CATEGORY = "LINE_CATEGORY"
        const val MSISDN = "MSISDN"
        const val USER_ID = "USER_ID"
        const val SECURITY_ALERT_DISMISSED = "SECURITY_ALERT_DISMISSED"
        const val OAUTH_TOKEN = "OAuthToken"
        const val AUTHORIZATION_HEADER = "AUTHORIZATION_HEADER"
        const val LAST_SESSION_ID = "LAST_SESSION_ID"
        const val LAST_REFERENCE = "LAST_REFERENCE"
        const val QUICK_LOGIN_MSISDN = "QUICK_LOGIN_MSISDN"
        const val USER_NAME = "USER_NAME"
    }
}
