package com.norrifen.paymentkit.result

import com.norrifen.activity.core.exception.Failure
import com.norrifen.paymentkit.model.PaymentResult

/** How the card sheet ended, as told to the request's paymentCompletion. */
sealed class Outcome {
    class Succeeded(val result: PaymentResult) : Outcome()
    class Failed(val failure: Failure) : Outcome()
}
