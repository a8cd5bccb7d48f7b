package com.norrifen.networkkit.model

sealed class NetworkError {
    /** A 4xx answer, with its body. */
    class ClientError(val errorBody: String) : NetworkError()
    /** A 5xx answer, with its body. */
    class ServerError(val code: Int, val errorBody: String) : NetworkError()
    /** No answer: the call itself failed. */
    class ConnectionError(val cause: Throwable) : NetworkError()
}
