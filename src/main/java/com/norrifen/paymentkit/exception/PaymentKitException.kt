/*
 * Lists why a card payment can fail, each code with a readable description, and an exception that
 * carries the code, a message and the payment reference when there is one.
 */
package com.norrifen.paymentkit.exception

/** Why a card payment did not go through. */
enum class ErrorCode(val description: String) {
    InitPaymentFail("The payment could not be started"),
    ResponseMissingRefId("The payment has no reference"),
    ResponseMissingSessionId("The payment has no gateway session"),
    UnhandledPaymentRequestType("This kind of payment request is not handled"),
    EmptyTamaraOrderId("The instalment order has no id"),
    UpdateMpgsSessionFail("The card could not be put on the gateway session"),
    AuthMpgsSessionFail("The card was not authenticated"),
    InvalidCreditCard("The card is not valid"),
    ConfirmPaymentFail("The payment could not be confirmed")
}

/**
 * refId may be null; the message is the Exception message, separate from errorCode.description.
 */
class PaymentKitException(val errorCode: ErrorCode, message: String, val refId: String?) : Exception(message)
