/*
 * Describes a payment given to the processing service: ids, token, amount, the kind of journey
 * with its own data, and, once set, the backend reference and the card. PaymentRequestInitiator
 * only pays RechargeAndPayBillJourney payloads and copies a Card in before sending.
 */
package com.norrifen.paymentkit.model

/** A payment handed to the payment kit's processing service. */
data class PKPaymentPayload(
    val correlationId: String,
    val cemToken: String,
    val totalAmount: Double,
    val journeyType: PKJourneyType,
    val refID: String? = null,
    val paymentRequest: PaymentRequest? = null
)

sealed class PKJourneyType {
    class DevicesJourney(val cartId: String, val account: PKAccount) : PKJourneyType()
    class NewNumberESim(val cartId: String) : PKJourneyType()
    class PhysicalSimVisitorJourney(val cartId: String) : PKJourneyType()
    class VisitorJourney(val cartId: String) : PKJourneyType()
    class TOOJourney(val cartId: String) : PKJourneyType()
    class RechargeAndPayBillJourney(val account: PKAccount) : PKJourneyType()
    class TamaraJourney(
        val cartId: String,
        val account: PKAccount,
        val orderNumber: String,
        val consumer: PKConsumer,
        val description: String,
        val shippingAddress: PKShippingAddress
    ) : PKJourneyType()
}

class PKAccount(val acctNumber: String, val type: PKAccountType)

/**
 * MSISDN is the only account type.
 */
enum class PKAccountType { MSISDN }

class PKConsumer(val email: String, val name: String, val phoneNumber: String)

class PKShippingAddress(val city: String, val name: String, val countryCode: String, val line1: String, val phoneNumber: String, val region: String)

/** How the payment is paid. */
sealed class PaymentRequest {
    /**
     * Expiry stays split here; MPGSService joins month and year, so "03" and "27" give "0327".
     */
    class Card(val number: String, val holderName: String, val expiryMonth: String, val expiryYear: String, val cvv: String) : PaymentRequest()
}

/** What happens during a payment, told on PaymentEventsBus. */
sealed class PaymentEvent {
    /**
     * Sent by PaymentRequestInitiator when the service fails with ErrorCode.InvalidCreditCard;
     * message is that exception's message.
     */
    class InvalidCardDetected(val message: String?) : PaymentEvent()
    object UserTryingDifferentCard : PaymentEvent()
}
