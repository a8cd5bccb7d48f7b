/*
 * Drives the MPGS gateway in two steps that share state: updateSession puts the card on a session
 * and remembers its id, then authenticate runs 3-D Secure on that same id. initializeMpgsSdk must
 * run first, since viewModel and gateway are lateinit.
 */
package com.norrifen.paymentkit.mpgs

import android.content.Context
import com.mastercard.gateway.android.sdk.AuthenticationRecommendation
import com.mastercard.gateway.android.sdk.Gateway
import com.norrifen.activity.core.environment.CURRENT_ENV
import com.norrifen.paymentkit.model.PaymentRequest
import com.norrifen.paymentkit.viewmodel.PaymentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The MPGS card gateway SDK as the payment kit uses it: card onto the session, then 3-D Secure. */
object MPGSService {
    private lateinit var viewModel: PaymentViewModel
    private lateinit var gateway: Gateway
    private var sessionId = ""

    fun initializeMpgsSdk(context: Context, viewModel: PaymentViewModel) {
        this.viewModel = viewModel
        gateway = Gateway(CURRENT_ENV)
    }

    suspend fun updateSession(card: PaymentRequest.Card, refId: String, sessionId: String): Boolean {
        // Lets the view model know the payment's reference.
        viewModel.refId = refId
        this.sessionId = sessionId
        return withContext(Dispatchers.IO) {
            gateway.updateSession(sessionId, mapOf("number" to card.number, "holderName" to card.holderName,
                "expiry" to card.expiryMonth + card.expiryYear, "cvv" to card.cvv))
        }
    }

    /**
     * True only when the gateway recommends PROCEED; it uses the sessionId stored by the last
     * updateSession.
     */
    suspend fun authenticate(): Boolean =
        withContext(Dispatchers.IO) { gateway.authenticate(sessionId) } == AuthenticationRecommendation.PROCEED
}
