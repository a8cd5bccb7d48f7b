/*
 * Describes what a payment initiate sends. PaymentPayload holds the amount, tokens and an optional
 * reference. PaymentJourneyType names the journey and carries that journey's cart, account or
 * order details.
 */
package com.norrifen.serviceskit.middleware.feature.payment.model

import com.norrifen.serviceskit.services.payment.model.request.TamaraCreateSessionRequest
import com.norrifen.serviceskit.services.payment.model.response.entities.Account

/**
 * Serialized as the payload field of the initiate body; refID may be null.
 */
class PaymentPayload(
    val correlationId: String,
    val cemToken: String,
    val amountToPay: Double,
    val journeyType: PaymentJourneyType,
    val refID: String?
)

/** The journey a payment belongs to, with what that journey's backend needs. */
sealed class PaymentJourneyType {
    /**
     * PaymentMiddleware sends each subclass's simple name as the journey, so these class names are
     * part of the request.
     */
    class DevicesJourney(val cartId: String, val account: Account) : PaymentJourneyType()
    class NewNumberESim(val cartId: String) : PaymentJourneyType()
    class PhysicalSIMVisitorJourney(val cartId: String) : PaymentJourneyType()
    class VisitorJourney(val cartId: String) : PaymentJourneyType()
    class TOOJourney(val cartId: String) : PaymentJourneyType()
    /**
     * Identified by account alone, with no cart id, unlike the cart journeys.
     */
    class RechargeAndPayBillJourney(val account: Account) : PaymentJourneyType()
    /**
     * Carries an order id plus consumer and shipping-address details, besides the cart and
     * account.
     */
    class TamaraJourney(
        val cartId: String,
        val account: Account,
        val orderId: String,
        val consumer: TamaraCreateSessionRequest.Consumer,
        val description: String,
        val address: TamaraCreateSessionRequest.ShippingAddress
    ) : PaymentJourneyType()
}
