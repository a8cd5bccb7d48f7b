/*
 * Models the payment backend's answers. PaymentBaseResponse.Data gives the refId and the sessionId
 * that PaymentMiddleware.initPayment stores. SavedCardsResponse wraps the card list.
 */
package com.norrifen.serviceskit.services.payment.model.response

import com.norrifen.serviceskit.services.common.models.response.ResponseStatus
import com.norrifen.serviceskit.services.payment.model.response.entities.Card

class PaymentBaseResponse(val status: ResponseStatus, val data: Data?) {
    /**
     * Any field may be null. A null sessionId leaves the middleware's stored session unchanged.
     */
    class Data(val refId: String?, val sessionId: String?, val tamaraCreateSessionResponse: TamaraSession?)
    class TamaraSession(val checkoutId: String?, val orderId: String?, val checkoutUrl: String?)
}

class SavedCardsResponse(val status: ResponseStatus?, val data: Data?) {
    /**
     * cards may be null when the backend sends no list.
     */
    class Data(val cards: List<Card>?)
}
