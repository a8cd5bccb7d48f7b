package com.norrifen.activity

import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.stub.StubServer

/** The stand-in backend, started once for all tests; use() points the app at it. */
object TestServer {
    val server = StubServer()
    private val url = server.start()

    fun use(): StubServer {
        CURRENT_ENV = url
        return server
    }
}
