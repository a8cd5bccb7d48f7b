/*
 * Confirms a payment by handing the session ID, order ID and recommendation from a ConfirmPayment
 * to the payment middleware. The middleware's result then goes through map, whose lambda reads its
 * data as a PaymentBaseResponse.
 */
package com.norrifen.serviceskit.usecase.payment

import com.norrifen.networkkit.core.ApiResult
import com.norrifen.networkkit.core.map
import com.norrifen.serviceskit.middleware.feature.payment.PaymentMiddleware
import com.norrifen.serviceskit.services.payment.model.response.PaymentBaseResponse
import com.norrifen.serviceskit.usecase.payment.model.ConfirmPayment
import com.norrifen.serviceskit.usecase.UseCase

class RechargePayBillConfirmUseCase(private val middleware: PaymentMiddleware) :
    UseCase<ConfirmPayment, PaymentBaseResponse>() {
    override suspend fun run(params: ConfirmPayment): ApiResult<PaymentBaseResponse> {
        // Only the three fields of ConfirmPayment reach the middleware; nothing else in
        // params is sent.
        return map(middleware.confirmPayment(params.sessionId, params.orderId, params.recommendation))
        {
            // This cast succeeds only when data is a non-null PaymentBaseResponse; any other value
            // throws here.
            it.data as PaymentBaseResponse

            }
    }

}
