package com.norrifen.paymentkit

import android.content.Context
import com.norrifen.paymentkit.result.Outcome
import com.norrifen.paymentkit.util.LineType
import com.norrifen.paymentkit.view.PaymentActivity

/** The payment the app hands to the card sheet, and the callback that hears how it ended. */
object PaymentSession {

    /** The line paid for: recharge (prepaid) or bill (postpaid), the amount and its number. */
    class PaymentLine(val lineType: LineType, val amount: Double, val mobileNumber: String)

    class PaymentConfig(
        val accessToken: String,
        val returnUrl: String,
        val isSavedCardsEnabled: Boolean = true,
        val saveCardEnabled: Boolean = true,
        val madaSaveAllowed: Boolean = false
    )

    /** The customer paying; a guest has no saved cards and must log in to save one. */
    class User(val mobileNumber: String, val loggedIn: Boolean)

    class Request(
        val paymentLine: PaymentLine,
        val paymentConfig: PaymentConfig,
        val user: User,
        val paymentCompletion: (Outcome) -> Unit
    ) {
        fun isLoggedIn() = user.loggedIn
        fun isSaveCardEnabled() = paymentConfig.saveCardEnabled
        fun isMadaSaveAllowed() = paymentConfig.madaSaveAllowed
    }

    private var request: Request? = null

    /** Keeps the request and opens the card sheet; the outcome comes to request.paymentCompletion. */
    fun start(context: Context, request: Request) {
        this.request = request
        context.startActivity(PaymentActivity.createIntent(context))
    }

    fun paymentRequest(): Request = request ?: throw IllegalStateException("No payment request: use PaymentSession.start")

    fun current(): Request = paymentRequest()

    val config: PaymentConfig get() = paymentRequest().paymentConfig

    val user: User get() = paymentRequest().user
}
