package com.norrifen.activity.core.auth

/** The Authorization header value of the current OAuth token, kept in memory. */
object AuthStore {
    var authorization: String = ""
}
