package com.norrifen.activity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.norrifen.activity.core.environment.CURRENT_ENV
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.Assert.assertTrue
import com.norrifen.stub.StubServer

/** The stand-in backend, started once for all tests; use() points the app at it, with the device online. */
object TestServer {
    val server = StubServer()
    private val url = server.start()

    fun use(): StubServer {
        CURRENT_ENV = url
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        return server
    }
}

/** Waits for an answer of the stand-in server to reach the screen. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        ShadowLooper.idleMainLooper()
    }
    assertTrue("timed out", condition())
}

/** The last code the server sent to a number, read as the phone would. */
fun StubServer.smsCode(msisdn: String) = data.getAsJsonArray("outbox").map { it.asJsonObject }
    .last { it["to"].asString == msisdn }["text"].asString.takeLast(4)
