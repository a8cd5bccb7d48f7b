package com.norrifen.activity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.norrifen.activity.core.environment.CURRENT_ENV
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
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
