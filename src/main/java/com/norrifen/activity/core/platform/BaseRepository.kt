/*
 * Runs Retrofit calls synchronously on the caller's thread and folds each outcome into an Either.
 * Success becomes Right; error responses and thrown exceptions become Left with a Failure.
 */
package com.norrifen.activity.core.platform

import com.google.gson.JsonParser
import com.norrifen.activity.core.exception.Failure
import com.norrifen.activity.core.functional.Either
import retrofit2.Call

abstract class BaseRepository {

    /** Runs the call; a failed answer carries the server's errorCode and errorMessage (an AlertFailure when it has none). */
    fun <T, R> request(call: Call<T>, transform: (T) -> R, default: T): Either<Failure, R> =
        try {
            val response = call.execute()
            if (response.isSuccessful) {
                // A successful call with no body (body() is null, for example a 204) uses default
                // before transform is applied.
                Either.Right(transform(response.body() ?: default))
            } else {
                // An error body that is missing or not a JSON object gives null here instead of
                // throwing.
                val error = runCatching { JsonParser.parseString(response.errorBody()?.string()).asJsonObject }.getOrNull()
                if (error?.has("errorCode") != true) Either.Left(Failure.AlertFailure())
                else Either.Left(
                    Failure.ServerError(
                        error?.get("errorCode")?.asString ?: response.code().toString(),
                        error?.get("errorMessage")?.asString
                    )
                )
            }
        } catch (exception: Throwable) {
            // Any exception, including one thrown by transform, becomes a ServerError named by its
            // class, for example SocketTimeoutException.
            Either.Left(Failure.ServerError(exception.javaClass.simpleName, exception.message))
        }
}
