/*
 * Maps the upper-case JSON keys of a payment confirmation reply onto four string fields via Gson,
 * and offers an instance whose fields are all empty.
 */
package com.norrifen.activity.features.payment.data.remote.response

import com.google.gson.annotations.SerializedName
import com.norrifen.activity.core.platform.BaseResponse

data class ConfirmPaymentResponse(
    @SerializedName("PAYMENT_TRANSACTION_ID")
    val paymentTransactionID: String,
    @SerializedName("STATUS")
    val status: String,
    @SerializedName("RESPONSE_CODE")
    val responseCode: String,
    @SerializedName("RESPONSE_MESSAGE")
    val responseMessage: String,
) : BaseResponse() {

    companion object {
        /**
         * Every field is an empty string rather than null, so a blank result passes null checks.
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
