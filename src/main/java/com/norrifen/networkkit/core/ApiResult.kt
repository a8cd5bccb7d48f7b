/*
 * Wraps a network call's outcome as Success or Failure and offers checks, extractors and chaining.
 * Failure is an ApiResult<Nothing>, so through covariance it fits any ApiResult<T>.
 */
package com.norrifen.networkkit.core

import com.norrifen.networkkit.model.NetworkError

/** The result of a network call: a value, or the error that came instead. */
sealed class ApiResult<out T> {
    class Success<T>(val value: T) : ApiResult<T>()
    class Failure(val error: NetworkError) : ApiResult<Nothing>()

    fun isSuccess() = this is Success
    fun isFailure() = this is Failure
    fun getOrNull(): T? = (this as? Success)?.value
    fun errorOrNull(): NetworkError? = (this as? Failure)?.error
}

inline fun <T> ApiResult<T>.onSuccess(action: (T) -> Unit): ApiResult<T> {
    if (this is ApiResult.Success) action(value)
    return this
}

/**
 * A Failure is returned as is, without calling transform.
 */
inline fun <R, T> map(result: ApiResult<R>, transform: (R) -> T): ApiResult<T> = when (result) {
    is ApiResult.Success -> ApiResult.Success(transform(result.value))
    is ApiResult.Failure -> result
}
