/*
 * Checks that OAuthTokenService keeps the stored OAuth token fresh, by signing in by ID through
 * the login repository, saving the session, and then running the service under Robolectric. The
 * test instance subscribes to the default EventBus for each test and collects every
 * TokenStatusEvent, so assertions read the last reported status. The token is read back as JSON
 * from the "OAuthToken" preference, and one helper rewrites its receive time to make it expired.
 * Cases cover refreshing an expired token, a timed refresh for a sign-in made after the service
 * started, refreshing after the network drops and returns, sign-out when refresh is refused, and
 * unregistering on destroy.
 */
package com.norrifen.activity.features.oauth2

import com.norrifen.activity.waitFor
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.norrifen.activity.TestServer
import com.norrifen.activity.core.functional.Either
import com.norrifen.activity.core.platform.AuthResponse
import com.norrifen.activity.core.platform.PlatformPreferences
import com.norrifen.activity.core.providers.SessionProvider
import com.norrifen.activity.features.login.data.LoginRepository
import com.norrifen.activity.features.oauth2.data.remote.response.TokenResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OAuthTokenServiceTest {

    private val server = TestServer.use()
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private val statuses = mutableListOf<TokenStatusEvent>()
    private val prefs get() = PlatformPreferences.getInstance(RuntimeEnvironment.getApplication())
    private val session get() = get<SessionProvider>(SessionProvider::class.java)

    @Subscribe
    fun onTokenStatus(event: TokenStatusEvent) { statuses += event }

    /**
     * Unregistering after each test keeps the process-wide default bus from delivering later
     * events to a finished instance.
     */
    @Before fun register() = EventBus.getDefault().register(this)

    @After fun unregister() = EventBus.getDefault().unregister(this)

    /**
     * Gson gives null when the preference is missing.
     */
    private fun storedToken() = Gson().fromJson(prefs.getString("OAuthToken", null), TokenResponse::class.java)

    /** Signs in by ID and keeps the session as the app does, its token received two hours ago (lifetime 3600 s). */
    private fun signInWithExpiredToken(): TokenResponse {
        val auth = (get<LoginRepository>(LoginRepository::class.java).idLogin("0812345678", "1012345678") as Either.Right<AuthResponse>).b
        session.saveAuthResponse(auth, true)
        // 7,200,000 ms is 2 × 3600 s, so the token is one full lifetime past its expiry.
        val old = storedToken().copy(timestampReceived = System.currentTimeMillis() - 7_200_000)
        prefs.edit().putString("OAuthToken", Gson().toJson(old)).commit()
        return old
    }

    @Test
    fun expiredTokenIsRefreshedAndReported() {
        val old = signInWithExpiredToken()
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(OAuthTokenService::class.java).create().startCommand(0, 1)
        waitFor { statuses.isNotEmpty() }
        assertTrue(statuses.last().isValid)
        val fresh = storedToken()
        assertNotEquals(old.accessToken, fresh.accessToken)
        // A refresh replaces the access token but keeps the refresh token, and the header
        // preference is rebuilt as "Bearer " plus the new token.
        assertEquals(old.refreshToken, fresh.refreshToken)
        assertEquals("Bearer ${fresh.accessToken}", prefs.getString(SessionProvider.AUTHORIZATION_HEADER, null))
    }

    @Test
    fun aSignInAfterLaunchHasItsTokenRefreshedBeforeItExpires() {
        // The service is created before any sign-in, so it has no token to schedule yet.
        val service = Robolectric.buildService(OAuthTokenService::class.java).create()
        val auth = (get<LoginRepository>(LoginRepository::class.java).idLogin("0812345678", "1012345678") as Either.Right<AuthResponse>).b
        session.saveAuthResponse(auth, true)
        // Saving the session is expected to start the service again, and that intent is delivered
        // to the same instance as start id 2.
        val again = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(OAuthTokenService::class.java.name, again.component!!.className)
        service.withIntent(again).startCommand(0, 2)
        val first = storedToken()
        // 3545 s is 55 s short of the 3600 s lifetime, so a refresh must already be due before the
        // token expires.
        ShadowLooper.idleMainLooper(3545, TimeUnit.SECONDS)
        waitFor { storedToken().accessToken != first.accessToken }
    }

    @Test
    fun aValidTokenIsStillRefreshedAfterTheNetworkWasLostAndCameBack() {
        val auth = (get<LoginRepository>(LoginRepository::class.java).idLogin("0812345678", "1012345678") as Either.Right<AuthResponse>).b
        session.saveAuthResponse(auth, true)
        Robolectric.buildService(OAuthTokenService::class.java).create().startCommand(0, 1)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Calls every registered network callback with a loss and then a return of the active
        // network, as the system would.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val first = storedToken()
        ShadowLooper.idleMainLooper(3545, TimeUnit.SECONDS)
        waitFor { storedToken().accessToken != first.accessToken }
    }

    @Test
    fun refusedRefreshSignsOut() {
        val old = signInWithExpiredToken()
        // The backend no longer knows the refresh token.
        server.data.getAsJsonArray("tokens").removeAll { it.asJsonObject["refreshToken"].asString == old.refreshToken }
        Robolectric.buildService(OAuthTokenService::class.java).create().startCommand(0, 1)
        waitFor { statuses.isNotEmpty() && session.authorization == SessionProvider.Authorization.NON_LOGGED_IN }
        // The refused refresh must be reported as invalid and must clear the stored token as well
        // as the sign-in.
        assertFalse(statuses.last().isValid)
        assertEquals(null, prefs.getString("OAuthToken", null))
    }

    @Test
    fun aDestroyedServiceStopsListeningToEventsAndTheNetwork() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val service = Robolectric.buildService(OAuthTokenService::class.java).create()
        // Creating the service is expected to both register it on the bus and add a network
        // callback.
        assertTrue(EventBus.getDefault().isRegistered(service.get()) && shadowOf(connectivity).networkCallbacks.isNotEmpty())
        service.destroy()
        assertFalse(EventBus.getDefault().isRegistered(service.get()))
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }
}
