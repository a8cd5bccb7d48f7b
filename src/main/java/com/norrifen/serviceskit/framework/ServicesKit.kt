/*
 * Holds the kit's debug flag, language and payment use cases. setup has to run before payment is
 * read: payment is lateinit, so reading it earlier throws. Each setup builds a new Payment around
 * a new PaymentMiddleware, so any session id the old middleware kept is dropped. Every payment use
 * case then reaches the backend through that one middleware.
 */
package com.norrifen.serviceskit.framework

import com.norrifen.serviceskit.core.Language
import com.norrifen.serviceskit.core.service.Service
import com.norrifen.serviceskit.middleware.feature.payment.PaymentMiddleware
import com.norrifen.serviceskit.services.payment.model.response.SavedCardsResponse
import com.norrifen.serviceskit.usecase.payment.RechargePayBillConfirmUseCase
import com.norrifen.serviceskit.usecase.payment.RechargePayBillInitiateUseCase
import com.norrifen.serviceskit.usecase.payment.model.ConfirmPayment
import com.norrifen.serviceskit.middleware.feature.payment.model.PaymentPayload
import com.norrifen.networkkit.core.ApiResult
import com.norrifen.serviceskit.services.payment.model.response.PaymentBaseResponse

/** The services kit: the operator's journeys, reached through the services set up here. */
object ServicesKit {
    /**
     * Only setup changes it, so it stays false until setup is called with true.
     */
    var isDebug: Boolean = false
        private set
    internal var language: Language = Language.en
    lateinit var payment: Payment
        private set

    fun setup(paymentService: Service, isDebug: Boolean = false) {
        this.isDebug = isDebug
        // Replacing payment here swaps the middleware, and with it the stored payment session.
        payment = Payment(PaymentMiddleware(paymentService))
    }

    /** The payment journeys' use cases. */
    class Payment(private val middleware: PaymentMiddleware) {
        /**
         * Saved cards come straight from the middleware, with no use case in between.
         */
        suspend fun getSavedCardsListUseCase(): ApiResult<SavedCardsResponse> = middleware.savedCards()

        /**
         * A new use case is built on each call, but every one wraps the same middleware, whose
         * stored session id lasts from one call to the next.
         */
        suspend fun rechargePayBillInitiateUseCase(payload: PaymentPayload): ApiResult<PaymentBaseResponse> =
            RechargePayBillInitiateUseCase(middleware).run(payload)

        suspend fun rechargePayBillConfirmUseCase(confirm: ConfirmPayment): ApiResult<PaymentBaseResponse> =
            RechargePayBillConfirmUseCase(middleware).run(confirm)
    }
}
