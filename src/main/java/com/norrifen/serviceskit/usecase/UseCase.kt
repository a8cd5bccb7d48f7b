/*
 * Base for use cases: run takes parameters and returns an ApiResult.
 */
package com.norrifen.serviceskit.usecase

import com.norrifen.networkkit.core.ApiResult

abstract class UseCase<P, T> {
    abstract suspend fun run(params: P): ApiResult<T>
}
