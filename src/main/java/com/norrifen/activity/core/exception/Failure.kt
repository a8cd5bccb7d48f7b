package com.norrifen.activity.core.exception

sealed class Failure {
    class NetworkConnection : Failure()
    /** The user ended the payment sheet. */
    class Cancelled : Failure()
    class NoData : Failure()
    data class ServerError(val errorCode: String, val errorMessage: String?) : Failure()
    /** A failure told to the user as a general alert, with no code of its own. */
    class AlertFailure : Failure()
}
