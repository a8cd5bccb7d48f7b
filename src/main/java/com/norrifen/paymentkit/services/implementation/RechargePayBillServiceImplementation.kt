/*
 * Routes a recharge or bill payment through PaymentProcessingService. initiatePayment and
 * confirmPayment each call the matching ServicesKit.payment use case inside mapToLRResponse, which
 * turns the result into an ApiResult<PaymentBaseResponse>. getConfirmPaymentParams supplies the
 * payload for the confirm step.
 */
package com.norrifen.paymentkit.services.implementation

import android.app.Activity
import com.mastercard.gateway.android.sdk.AuthenticationRecommendation
import com.norrifen.networkkit.core.ApiResult
import com.norrifen.paymentkit.services.PaymentProcessingService
import com.norrifen.paymentkit.services.WithMpgsSession
import com.norrifen.paymentkit.utils.mapToLRResponse
import com.norrifen.serviceskit.framework.ServicesKit
import com.norrifen.serviceskit.middleware.feature.payment.model.PaymentPayload
import com.norrifen.serviceskit.services.payment.model.response.PaymentBaseResponse
import com.norrifen.serviceskit.usecase.payment.model.ConfirmPayment

internal class RechargePayBillServiceImplementation(context: Activity) :
    PaymentProcessingService(context), WithMpgsSession {

    /**
     * A new ConfirmPayment is built on every call, with empty sessionId and orderId and the
     * PROCEED recommendation.
     */
    override fun getConfirmPaymentParams(): ConfirmPayment =
        ConfirmPayment(
            sessionId = "",
            orderId = "",
            recommendation = AuthenticationRecommendation.PROCEED.toString()
        )

    /**
     * The payload goes to the initiate use case unchanged. Any conversion or error mapping happens
     * in mapToLRResponse.
     */
    override suspend fun initiatePayment(paymentPayload: PaymentPayload): ApiResult<PaymentBaseResponse> =
        mapToLRResponse { ServicesKit.payment.rechargePayBillInitiateUseCase(paymentPayload) }

    /**
     * A null argument fails at the !! inside the block handed to mapToLRResponse, before the
     * confirm use case runs.
     */
    override suspend fun confirmPayment(confirmPaymentModel: ConfirmPayment?): ApiResult<PaymentBaseResponse> =
        mapToLRResponse { ServicesKit.payment.rechargePayBillConfirmUseCase(confirmPaymentModel!!) }
}
