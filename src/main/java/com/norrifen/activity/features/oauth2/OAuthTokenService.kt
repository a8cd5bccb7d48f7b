/*
 * Keeps an OAuth Authorization value ready for the app's requests. When the service starts, and
 * again when a network becomes available, checkSessionOnStart reads the token stored as JSON in
 * PlatformPreferences. It then either asks AuthViewModel to log out or refresh, or restores the
 * Authorization value and arms a timer that refreshes a minute before expiry. Results come back
 * through LiveData observers, which save the token, post TokenStatusEvent over EventBus and reset
 * loginInProgress.
 */
package com.norrifen.activity.features.oauth2

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.norrifen.activity.core.auth.AuthStore
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.oauth2.data.remote.response.Status
import com.norrifen.activity.features.oauth2.data.remote.response.TokenResponse
import com.norrifen.activity.features.oauth2.viewmodel.AuthViewModel
import com.newrelic.agent.android.instrumentation.Instrumented
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/**
 * Keeps the OAuth token available: restores or requests it on start and on reconnect,
 * and refreshes it shortly before it expires.
 */
@Instrumented
class OAuthTokenService : Service() {

    private val authViewModel: AuthViewModel by inject()
    private val sessionProvider: SessionProvider by inject()
    /**
     * These observers are added with observeForever in onCreate and removed in onDestroy, since a
     * Service is not a LifecycleOwner.
     */
    private val tokenObserver = Observer<TokenResponse>(::handleOAuthLogin)
    private val failureObserver = Observer<Failure>(::handleTokenFailure)
    private val logoutObserver = Observer<Status>(::handleOAuthLogout)
    /**
     * This observer and failureObserver both watch authViewModel.failure, so each failure both
     * posts a failed TokenStatusEvent and calls logout.
     */
    private val logoutFailureObserver = Observer<Failure>(::handleOAuthLogoutFailed)
    private var expiryTimer: CountDownTimer? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Number of seconds a token stays valid. It is -1 until onCreate loads it from remote config.
     */
    private var tokenExpirySeconds: Long = -1L
    /**
     * Set true when the listener is registered. The default-network callback fires onAvailable at
     * once when a network exists, so this keeps that call from repeating the check done in
     * onStartCommand. Token success or failure clears it, and so does a start check that finds a
     * valid token, so a later reconnect checks the session again.
     */
    private var loginInProgress = false
    /**
     * Used only below Android N. It calls checkSessionOnStart on every connected broadcast without
     * looking at loginInProgress, and it stops the refresh timer when the broadcast reports no
     * connectivity.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("OAuthTokenService", "Network connectivity change")
            if (intent.extras != null) {
                val networkInfo = intent.extras!!.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo
                if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                    checkSessionOnStart()
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    // no connectivity
                    expiryTimer?.cancel()
                }
            }
        }
    }

    private fun readStoredToken(): TokenResponse? {
        val tokenJson: String? = PlatformPreferences.getInstance(this).getString("OAuthToken", "")
        // Both the empty-string default and a missing key give null, which every caller treats as
        // having no session.
        if (tokenJson.isNullOrEmpty()) return null
        return Gson().fromJson(tokenJson, TokenResponse::class.java)
    }

    private fun handleOAuthLogin(tokenResponse: TokenResponse?) {
        // Logs <redacted> when an access token exists and null otherwise, so the token itself
        // never reaches the log.
        Log.d("OAuthTokenService Login", "--> ${tokenResponse?.accessToken?.let { "<redacted>" }}")
        Log.d("OAuth expiry", "--> $tokenExpirySeconds")
        tokenResponse?.let {
            saveToken(it)
            scheduleTokenRefresh()
            EventBus.getDefault().post(TokenStatusEvent(true))
        }
        loginInProgress = false
    }

    private fun handleOAuthLogout(status: Status) {
        sessionProvider.close()
    }

    private fun handleOAuthLogoutFailed(failure: Failure) {
        authViewModel.logout()
    }

    private fun handleTokenFailure(failure: Failure?) {
        Log.d("OAuthTokenService fail", "no oauth token --> ")
        EventBus.getDefault().post(TokenStatusEvent(false, failure))
        loginInProgress = false
    }

    /** a missing token counts as expired **/
    private fun isTokenExpired(): Boolean {
        val tokenResponse = readStoredToken()
        // Compares elapsed whole seconds with the token's lifetime. With a lifetime of 3600 s, a
        // token received 3,599,999 ms ago gives 3599 and is still valid, while one received
        // 3,600,000 ms ago is expired.
        tokenResponse?.let { return (System.currentTimeMillis() - it.timestampReceived) / 1000 >= tokenExpirySeconds }
        return true
    }

    private fun checkSessionOnStart() {
        // With no stored token, a logout is requested. An expired token is refreshed instead, and
        // the refresh result arrives through tokenObserver or failureObserver.
        if (readStoredToken() == null) {
            authViewModel.logout()
        } else if (isTokenExpired()) {
            authViewModel.refreshToken()
        } else {
            // A valid token needs no network call: the Authorization value is rebuilt from
            // storage, and a refresh is armed for the token's remaining lifetime.
            restoreTokenSession()
            EventBus.getDefault().post(TokenStatusEvent(true))
            scheduleTokenRefresh()
            loginInProgress = false
        }
    }

    private fun registerConnectivityListener() {
        loginInProgress = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            applicationContext.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } else {
            registerNetworkCallback()
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun registerNetworkCallback() {
        val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network?) {
                super.onAvailable(network)
                if (!loginInProgress) checkSessionOnStart()
            }

            override fun onLost(network: Network?) {
                super.onLost(network)
                expiryTimer?.cancel()
            }
        }
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        // Kept in a field so that onDestroy can unregister this same callback.
        this.networkCallback = networkCallback
    }

    private fun saveToken(tokenResponse: TokenResponse) {
        PlatformPreferences.getInstance(this).edit().putString("OAuthToken", Gson().toJson(tokenResponse)).apply()
        // The header value is the capitalized token type, a space and the access token; for
        // example, type "bearer" with token "abc" gives "Bearer abc".
        AuthStore.authorization = "${tokenResponse.tokenType.capitalize()} ${tokenResponse.accessToken}"
        sessionProvider.saveAuthorization(AuthStore.authorization)
    }

    private fun restoreTokenSession() {
        val tokenResponse = readStoredToken()
        tokenResponse?.let {
            AuthStore.authorization = "${it.tokenType.capitalize()} ${it.accessToken}"
            sessionProvider.saveAuthorization(AuthStore.authorization)
        }
    }

    private fun scheduleTokenRefresh() {
        expiryTimer?.cancel()
        val tokenResponse = readStoredToken()
        tokenResponse?.let {
            val timePassed = System.currentTimeMillis() - it.timestampReceived
            // refresh one minute before the token expires
            val refreshMillis = tokenExpirySeconds * 1000 - timePassed - 60000
            expiryTimer = object : CountDownTimer(refreshMillis, 1000) {
                override fun onFinish() {
                    // The result returns through tokenObserver, which saves the new token and
                    // schedules the next refresh, so refreshes repeat for as long as the service
                    // runs.
                    authViewModel.refreshToken()
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }.start()
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerConnectivityListener()
        EventBus.getDefault().register(this)
        val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // toLong throws if the config value is not a number. The value must be loaded here, before
        // onStartCommand calls checkSessionOnStart.
        tokenExpirySeconds = firebaseRemoteConfig.getString("oauth_token_expiry").toLong()
        authViewModel.token.observeForever(tokenObserver)
        authViewModel.failure.observeForever(failureObserver)
        authViewModel.logoutStatus.observeForever(logoutObserver)
        authViewModel.failure.observeForever(logoutFailureObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        authViewModel.token.removeObserver(tokenObserver)
        authViewModel.failure.removeObserver(failureObserver)
        authViewModel.logoutStatus.removeObserver(logoutObserver)
        authViewModel.failure.removeObserver(logoutFailureObserver)
        expiryTimer?.cancel()
        EventBus.getDefault().unregister(this)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            applicationContext.unregisterReceiver(connectivityReceiver)
        } else {
            networkCallback?.let { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        }
    }

    @Subscribe
    fun onGetAccessTokenEvent(event: AccessTokenEvent) {
        // Any AccessTokenEvent posted on the default EventBus forces a refresh, whatever the age
        // of the stored token.
        authViewModel.refreshToken()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        checkSessionOnStart()
        // START_STICKY makes the system recreate the service after it is killed, so the session
        // check runs again.
        return START_STICKY
    }
}
