package com.norrifen.activity.core.exception

sealed class Failure {
    class NetworkConnection : Failure()
    data class ServerError(val errorCode: String, val errorMessage: String?) : Failure()
}
