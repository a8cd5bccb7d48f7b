/*
 * Starts a payment by passing the whole PaymentPayload to the middleware's initPayment. map's
 * lambda then reads the result's data as a PaymentBaseResponse.
 */
package com.norrifen.serviceskit.usecase.payment

import com.norrifen.networkkit.core.ApiResult
import com.norrifen.networkkit.core.map
import com.norrifen.serviceskit.middleware.feature.payment.PaymentMiddleware
import com.norrifen.serviceskit.middleware.feature.payment.model.PaymentPayload
import com.norrifen.serviceskit.services.payment.model.response.PaymentBaseResponse
import com.norrifen.serviceskit.usecase.UseCase

class RechargePayBillInitiateUseCase(private val middleware: PaymentMiddleware) :
    UseCase<PaymentPayload, PaymentBaseResponse>() {
    override suspend fun run(params: PaymentPayload): ApiResult<PaymentBaseResponse> {
        return  map(middleware.initPayment(params))
        {
            // As with confirmation, this cast throws unless data is a non-null
            // PaymentBaseResponse.
            it.data as PaymentBaseResponse

        }
    }
}
