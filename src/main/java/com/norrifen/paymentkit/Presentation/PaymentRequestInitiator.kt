package com.norrifen.paymentkit.Presentation

import android.app.Activity
import com.norrifen.paymentkit.Presentation.Views.PaymentForm.PaymentFormState
import com.norrifen.paymentkit.exception.ErrorCode
import com.norrifen.paymentkit.exception.PaymentKitException
import com.norrifen.paymentkit.model.PKJourneyType
import com.norrifen.paymentkit.model.PKPaymentPayload
import com.norrifen.paymentkit.model.PaymentEvent
import com.norrifen.paymentkit.model.PaymentRequest
import com.norrifen.paymentkit.services.implementation.RechargePayBillServiceImplementation
import com.norrifen.paymentkit.shared.PaymentEventsBus

/** The payment the Compose payment screen works on, and its payment through the processing service. */
object PaymentRequestInitiator {
    var currentRequest: PKPaymentPayload? = null

    fun terminatePayment() {
        currentRequest = null
    }

    /** Pays the current request with the form's card; true once confirmed (the request then holds its reference). */
    suspend fun pay(activity: Activity, form: PaymentFormState): Boolean {
        val request = currentRequest ?: return false
        if (request.journeyType !is PKJourneyType.RechargeAndPayBillJourney) return false
        val card = PaymentRequest.Card(form.cardNumber, form.holderName, form.expiryMonth, form.expiryYear, form.cvv)
        return try {
            currentRequest = RechargePayBillServiceImplementation(activity).initPayment(request.copy(paymentRequest = card))
            true
        } catch (e: PaymentKitException) {
            if (e.errorCode == ErrorCode.InvalidCreditCard) PaymentEventsBus.notify(PaymentEvent.InvalidCardDetected(e.message))
            false
        }
    }
}
