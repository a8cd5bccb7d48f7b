package com.norrifen.paymentkit.Presentation.Views.PaymentForm

/** The card as entered in the payment form; expiry as MM and YY. */
data class PaymentFormState(
    val cardNumber: String = "",
    val holderName: String = "",
    val expiryMonth: String = "",
    val expiryYear: String = "",
    val cvv: String = ""
)
