package com.norrifen.activity.core.exception

sealed class Failure {
    class NetworkConnection : Failure()
    /** The user ended the payment sheet. */
    class Cancelled : Failure()
    data class ServerError(val errorCode: String, val errorMessage: String?) : Failure()
}
