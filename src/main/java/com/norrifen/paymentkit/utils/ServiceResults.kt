package com.norrifen.paymentkit.utils

import com.norrifen.networkkit.core.ApiResult
import com.norrifen.networkkit.model.NetworkError
import com.norrifen.paymentkit.PaymentKit
import kotlinx.coroutines.CancellationException

/** Runs a services-kit call; an exception it throws becomes a failed result. */
suspend fun <T> mapToLRResponse(call: suspend () -> ApiResult<T>): ApiResult<T> = try {
    call()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    PaymentKit.logger.error("Services kit call failed: $e")
    ApiResult.Failure(NetworkError.ConnectionError(e))
}
