package com.norrifen.activity.features.payment.data.remote.response

import Q0.c
import com.norrifen.activity.core.platform.BaseResponse

/**
 * Every field is a non-null String, so a placeholder instance has to give each of them a value.
 */
data class ConfirmPaymentResponse(
    @c("PAYMENT_TRANSACTION_ID")
    val paymentTransactionID: String,
    @c("STATUS")
    val status: String,
    @c("RESPONSE_CODE")
    val responseCode: String,
    @c("RESPONSE_MESSAGE")
    val responseMessage: String,
) : BaseResponse() {

    companion object {
        /**
         * Each call builds a new instance with all four fields blank.
         */
        fun empty(): ConfirmPaymentResponse {
            return ConfirmPaymentResponse(
                "",
                "",
                "",
                ""
            )
        }
    }
}
